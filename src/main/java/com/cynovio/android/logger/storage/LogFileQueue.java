/*
 * Holds log files in a LinkedList and exposes every Deque operation, each forwarding either to the
 * list or to a *File method of the same meaning. Every insertion path, whether first, last, offer
 * or push, ends in a full re-sort, so where a file is inserted does not decide where it ends up;
 * removals and peeks never sort. The constructor sorts the copied collection once.
 */
package com.cynovio.android.logger.storage;

import java.io.File;
import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A deque of log files kept sorted by last modification after every insertion, so first/last mean
 * oldest/newest file.
 */
class LogFileQueue extends AbstractQueue<LogFile> implements Deque<LogFile> {

    /**
     * Order is only restored on insertion, so a file modified after being queued keeps its old
     * position until the next insert.
     */
    private LinkedList<LogFile> files;

    LogFileQueue() {
        files = new LinkedList<>();
    }

    LogFileQueue(Collection<? extends LogFile> c) {
        files = new LinkedList<>(c);
        sortFiles();
    }

    @Override
    public Iterator<LogFile> iterator() {
        return files.iterator();
    }

    @Override
    public int size() {
        return files.size();
    }

    @Override
    public Iterator<LogFile> descendingIterator() {
        return files.descendingIterator();
    }

    @Override
    public void addFirst(LogFile file) {
        addFirstFile(file);
    }

    public void addFirstFile(LogFile file) {
        // After the sort, addFirstFile and addLastFile give the same order; a newly written file
        // normally lands last because its modification time is the latest.
        files.addFirst(file);
        sortFiles();
    }

    @Override
    public void addLast(LogFile file) {
        addLastFile(file);
    }

    public void addLastFile(LogFile file) {
        files.addLast(file);
        sortFiles();
    }

    @Override
    public boolean offerFirst(LogFile file) {
        return offerFirstFile(file);
    }

    public boolean offerFirstFile(LogFile file) {
        addFirstFile(file);
        return true;
    }

    @Override
    public boolean offerLast(LogFile file) {
        return offerLastFile(file);
    }

    public boolean offerLastFile(LogFile file) {
        addLastFile(file);
        return true;
    }

    @Override
    public LogFile removeFirst() {
        return removeFirstFile();
    }

    @Override
    public LogFile removeLast() {
        return removeLastFile();
    }

    @Override
    public LogFile pollFirst() {
        return pollFirstFile();
    }

    @Override
    public LogFile pollLast() {
        return pollLastFile();
    }

    @Override
    public LogFile getFirst() {
        return getFirstFile();
    }

    @Override
    public LogFile getLast() {
        return getLastFile();
    }

    @Override
    public LogFile peekFirst() {
        return peekFirstFile();
    }

    @Override
    public LogFile peekLast() {
        return peekLastFile();
    }

    @Override
    public boolean removeFirstOccurrence(Object file) {
        return files.removeFirstOccurrence(file);
    }

    @Override
    public boolean removeLastOccurrence(Object file) {
        return files.removeLastOccurrence(file);
    }

    @Override
    public boolean offer(LogFile file) {
        return offerFile(file);
    }

    public boolean offerFile(LogFile file) {
        if (files.offer(file)) {
            sortFiles();
            return true;
        }
        return false;
    }

    public LogFile removeFirstFile() {
        // Throws NoSuchElementException on an empty queue, unlike pollFirstFile, which returns
        // null.
        return files.removeFirst();
    }

    public LogFile removeLastFile() {
        return files.removeLast();
    }

    public LogFile pollFirstFile() {
        // Null on empty; FileLogStorage.peek uses that together with isEmpty to end its recursion.
        return files.pollFirst();
    }

    public LogFile pollLastFile() {
        return files.pollLast();
    }

    public LogFile getFirstFile() {
        return files.getFirst();
    }

    public LogFile getLastFile() {
        return files.getLast();
    }

    public LogFile peekFirstFile() {
        return files.peekFirst();
    }

    public LogFile peekLastFile() {
        // Null on an empty queue; FileLogStorage.save treats that as no file to append to.
        return files.peekLast();
    }

    @Override
    public LogFile poll() {
        return pollFile();
    }

    public LogFile pollFile() {
        return files.poll();
    }

    @Override
    public LogFile peek() {
        return peekFile();
    }

    public LogFile peekFile() {
        return files.peek();
    }

    @Override
    public void push(LogFile file) {
        pushFile(file);
    }

    public void pushFile(LogFile file) {
        // Push goes through the sort, so the pushed file is not necessarily the one pop returns
        // next.
        addFirstFile(file);
    }

    @Override
    public LogFile pop() {
        return popFile();
    }

    public LogFile popFile() {
        // Pops the oldest file, since the first position holds the earliest modification time.
        return removeFirstFile();
    }

    /**
     * The sort is stable, so files modified in the same millisecond keep their insertion order.
     */
    private void sortFiles() {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lfile, File rfile) {
                // A file that does not exist reports a modification time of 0 and so sorts ahead
                // of every existing file.
                return Long.compare(lfile.lastModified(), rfile.lastModified());
            }
        });
    }
}
