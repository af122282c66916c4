/*
 * Keeps a disk-backed queue of timestamped string entries, ordered by timestamp, and appends each
 * change to a line-based journal so the queue can be rebuilt after a restart. The constructor
 * first settles leftover backup files, then either replays the journal into the in-memory
 * EntryList or starts a fresh journal, and leaves an append writer open. After that, addEntry and
 * removeAt write ADDED and REMOVED lines as they change the list. Callers take entries
 * oldest-first through openNextEntry, and each Snapshot handle either releases its entry with
 * close or deletes it with remove. trimToLimits drops expired or excess entries from the front and
 * rewrites the journal once stale lines pile up.
 */
package com.kakao.ad.tracker

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList

/**
 * maxCachingSize is compared with summed data string lengths, so the default 4,194,304 counts
 * chars. maxCachingTime is compared with a System.currentTimeMillis difference, so it is in
 * milliseconds.
 */
internal class EventJournal(directoryPath: String,
                            private val maxCachingSize: Long = 4_194_304L,
                            private val maxCachingTime: Long = 86_400_000L) {
    private val directory: File
    private val journalFile: File
    private val journalTempFile: File
    private val journalBackupFile: File
    private val entries = EntryList()
    private var sizeBytes = 0L
    /**
     * Counts journal lines that no longer describe a live entry; rebuildJournal resets it to zero.
     */
    private var removedCount = 0
    private var writer: BufferedWriter? = null

    init {
        directory = File(directoryPath)
        journalFile = File(directory, JOURNAL_FILE)
        journalTempFile = File(directory, JOURNAL_FILE_TEMP)
        journalBackupFile = File(directory, JOURNAL_FILE_BACKUP)

        if (!directory.exists() && !directory.mkdirs()) {
            throw IOException("Failed to create the cache directory [path = $directory]")
        }

        // This check must run before reading. A bkp beside a journal is stale, because
        // rebuildJournal finished its renames. A bkp alone means rebuildJournal stopped after
        // moving the journal aside, so the bkp is the last complete copy.
        if (journalBackupFile.exists()) {
            if (journalFile.exists()) {
                // bkp 파일과 journal이 동시에 존재한다면 bkp 파일을 삭제한다.
                journalBackupFile.delete()
            } else {
                // bkp 파일만 존재한다면, 백업되지 않은 bkp 파일이다. 메인 이름으로 변경한다.
                journalBackupFile.renameTo(journalFile)
            }
        }

        // If the header or a line is bad, the file is deleted and rebuildJournal writes a new one
        // from the entries parsed before the failure.
        if (journalFile.exists()) {
            try {
                readJournal()
                writer = openAppendWriter(journalFile)
            } catch (e: IOException) {
                System.err.println("$journalFile is corrupt, removing :: $e")
                journalFile.delete()
                // Lines parsed before the bad one are kept, so their size still counts.
                sizeBytes = entries.sumOf { it.size }
                rebuildJournal()
            }
        } else {
            rebuildJournal()
        }
    }

    /**
     * journal 파일을 읽고 히스토리를 Cache에 로드한다.
     */
    @Throws(IOException::class)
    private fun readJournal() {
        journalFile.bufferedReader().use { reader ->
            val magic: String? = reader.readLine()
            val blank = reader.readLine()

            if (JOURNAL_SIGNATURE != magic || !blank.isBlank()) {
                throw IOException("unexpected journal header: [\"$magic\", \"$blank\"]")
            }

            var lineCount = 0

            reader.lineSequence().forEach {
                parseJournalLine(it)

                lineCount++
            }

            entries.forEach {
                sizeBytes += it.size
            }

            // Each line that is not a surviving entry counts as removed. For example, 5 ADDED and
            // 2 REMOVED lines leave 3 entries out of 7 lines, so removedCount is 4.
            removedCount = lineCount - entries.size
        }

        if (journalTempFile.exists()) {
            journalTempFile.delete()
        }
    }

    /**
     * journal 파일을 재구성한다.
     */
    private fun rebuildJournal() {
        // The old writer is closed because its file is about to be renamed and replaced.
        writer?.close()

        journalTempFile.bufferedWriter().use { writer ->
            writer.writeLine(JOURNAL_SIGNATURE)
            writer.newLine()

            entries.forEach {
                writer.writeLine("${it.timestamp} ${it.data} ADDED")
            }
        }

        // The old journal is kept as bkp until the tmp file has taken its name, so a complete copy
        // exists at every step; the constructor relies on this to recover.
        if (journalFile.exists()) {
            deleteFile(journalBackupFile)
            journalFile.renameTo(journalBackupFile)
        }

        journalTempFile.renameTo(journalFile)

        deleteFile(journalBackupFile)

        writer = openAppendWriter(journalFile)
        removedCount = 0
    }

    /**
     * journal 파일을 재구성해야 하는지 여부를 반환한다.
     *
     * journal 파일에 삭제 기록이 1000개 이상 쌓여 있고, 그 수가 현재 엔트리 수 이상이면 true를 반환한다.
     */
    private fun shouldRebuild(): Boolean {
        // 1,200 removed lines with 800 entries gives true; with 1,500 entries it gives false.
        return removedCount >= REBUILD_THRESHOLD && removedCount >= entries.size
    }

    private fun ensureOpen() {
        require(writer != null) { "Cache is already closed" }
    }

    /**
     * 만료되었거나 최대 크기를 넘는 엔트리를 오래된 순서로 삭제하고, 필요하면 journal 파일을 재구성한다.
     *
     * @throws IOException journal 파일 기록에 실패한 경우
     */
    @Throws(IOException::class)
    fun trimToLimits() {
        ensureOpen()

        // Entries are sorted by timestamp, so expiry is checked from the oldest end and stops at
        // the first entry that is not expired.
        while (entries.isNotEmpty() && isExpired(entries[0].timestamp)) {
            removeAt(0)
        }

        // Each removeAt appends a REMOVED line and raises removedCount, which can trigger the
        // rebuild below.
        while (entries.isNotEmpty() && sizeBytes > maxCachingSize) {
            removeAt(0)
        }

        if (shouldRebuild()) {
            rebuildJournal()
        }
    }

    /**
     * Tests the same conditions as trimToLimits without changing anything, and it does not call
     * ensureOpen.
     */
    fun shouldTrim(): Boolean {
        if (entries.isNotEmpty() && (isExpired(entries[0].timestamp) || sizeBytes > maxCachingSize)) {
            return true
        }

        if (shouldRebuild()) {
            return true
        }

        return false
    }

    /**
     * Splits the line at its first and last space, so the data may contain spaces: "1700 a b
     * ADDED" gives timestamp 1700, data "a b" and action ADDED. Every malformed line raises
     * IOException, which the constructor treats as a corrupt journal.
     */
    private fun parseJournalLine(line: String) {
        val firstSpace = line.indexOf(' ')

        if (firstSpace == -1) {
            throw IOException("unexpected journal line: $line")
        }

        val timestampString = line.substring(0, firstSpace)

        val timestamp = try {
            timestampString.toLong()
        } catch (e: NumberFormatException) {
            throw IOException("unexpected journal line: $line")
        }

        val dataBegin = firstSpace + 1
        val dataEnd = line.lastIndexOf(' ')

        if (dataEnd == -1 || dataBegin >= dataEnd) {
            throw IOException("unexpected journal line: $line")
        }

        val data = line.substring(dataBegin, dataEnd)

        val actionBegin = dataEnd + 1

        // The length check rejects words such as "XADDED" that merely end with the action name.
        if (line.length - actionBegin == ACTION_ADDED.length && line.endsWith(ACTION_ADDED)) {
            entries.add(Entry(timestamp, data))
        } else if (line.length - actionBegin == ACTION_REMOVED.length && line.endsWith(ACTION_REMOVED)) {
            // Matching uses timestamp and data, and LinkedList.remove drops only the first equal
            // entry.
            entries.remove(Entry(timestamp, data))
        } else {
            throw IOException("unexpected journal line: $line")
        }
    }

    private fun isExpired(timestamp: Long): Boolean {
        val diff = System.currentTimeMillis() - timestamp
        // A future timestamp gives a negative diff, so it also counts as expired.
        return 0 > diff || maxCachingTime < diff
    }

    /**
     * 아직 읽고 있지 않은 가장 오래된 엔트리를 연다. 없으면 null을 반환한다.
     */
    fun openNextEntry(): Snapshot? {
        ensureOpen()
        // Entries already handed out and not yet closed or removed are skipped, so an entry cannot
        // be open twice at once.
        val nextEntry = entries.firstOrNull { !it.read } ?: return null

        nextEntry.read = true

        return object : Snapshot {
            override val data: String = nextEntry.data

            private fun checkOpen() {
                // The read flag serves as the handle's open state, so a second close, or a close
                // after remove, throws IllegalStateException.
                check(nextEntry.read) { "Reader is already closed" }
            }

            override fun close() {
                ensureOpen()
                checkOpen()
                nextEntry.read = false
            }

            @Throws(IOException::class)
            override fun remove() {
                ensureOpen()
                checkOpen()

                // The entry is found again by equality because its index may have shifted since it
                // was opened; if no equal entry remains, nothing is removed or journaled.
                val idx = entries.indexOf(nextEntry)

                if (idx >= 0) {
                    this@EventJournal.removeAt(idx)
                }

                nextEntry.read = false
            }
        }
    }

    /**
     * 엔트리를 Cache에 추가하고 Journal 파일에 기록한다.
     *
     * @param timestamp 데이터 최초 적재 시간
     * @param data 엔트리 데이터
     * @throws IOException journal 파일 기록에 실패한 경우
     */
    @Throws(IOException::class)
    fun addEntry(timestamp: Long, data: String) {
        ensureOpen()

        val entry = Entry(timestamp, data)
        // The entry is inserted in timestamp order rather than appended, and the ADDED line is
        // flushed at once so the file keeps pace with memory.
        entries.add(entry)
        sizeBytes += entry.size

        writer!!.writeLine("${entry.timestamp} ${entry.data} $ACTION_ADDED").flush()
    }

    /**
     * [index]번째에 해당하는 엔트리를 삭제하고 journal 파일에 기록한다.
     * @param index [index]번째 해당하는 엔트리를 삭제한다
     */
    private fun removeAt(index: Int) {
        ensureOpen()

        entries.removeAt(index).run {
            sizeBytes -= size
            removedCount++

            writer!!.writeLine("$timestamp $data $ACTION_REMOVED").flush()
        }
    }

    /**
     * Equality and hashCode use only timestamp and data; read is declared outside the constructor
     * and affects neither. size counts UTF-16 chars, not bytes.
     */
    data class Entry(val timestamp: Long, val data: String) {
        val size = data.length.toLong()

        var read = false

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if (other !is Entry) {
                return false
            }

            return timestamp == other.timestamp && data == other.data
        }

        override fun hashCode(): Int {
            return (timestamp xor (timestamp ushr 32)).toInt() * 31 + data.hashCode()
        }
    }

    /**
     * 읽기 위해 열린 엔트리에 접근하기 위한 핸들
     */
    interface Snapshot {
        val data: String

        fun close()

        @Throws(IOException::class)
        fun remove()
    }

    /**
     * timestamp 순서로 정렬된 journal 엔트리 목록
     */
    class EntryList : LinkedList<Entry>() {
        fun count(): Int {
            return super.size
        }

        fun containsEntry(element: Entry): Boolean {
            return super.contains(element)
        }

        fun indexOfEntry(element: Entry): Int {
            return super.indexOf(element)
        }

        fun lastIndexOfEntry(element: Entry): Int {
            return super.lastIndexOf(element)
        }

        fun removeEntry(element: Entry): Boolean {
            return super.remove(element)
        }

        override val size: Int
            get() = count()

        override fun contains(element: Entry): Boolean {
            return containsEntry(element)
        }

        override fun indexOf(element: Entry): Int {
            return indexOfEntry(element)
        }

        override fun lastIndexOf(element: Entry): Int {
            return lastIndexOfEntry(element)
        }

        override fun remove(element: Entry): Boolean {
            return removeEntry(element)
        }

        // timestamp 오름차순이 유지되도록 같은 timestamp를 가진 엔트리들보다 앞에 삽입한다.
        override fun add(element: Entry): Boolean {
            // Scans back to the last entry with a strictly smaller timestamp and inserts after it.
            // For example, with timestamps 10, 20, 20, 30, adding 20 inserts at index 1.
            var i = this.lastIndex

            while (i >= 0) {
                if (this[i].timestamp < element.timestamp) {
                    break
                }

                i--
            }

            // This is LinkedList's indexed add, not this override, so it does not recurse.
            this.add(i + 1, element)

            return true
        }
    }

    companion object {
        // journal 파일을 재작성하기 위한 임계치
        private const val REBUILD_THRESHOLD = 1000
        private const val JOURNAL_FILE = "event_journal"
        private const val JOURNAL_FILE_TEMP = "$JOURNAL_FILE.tmp"
        private const val JOURNAL_FILE_BACKUP = "$JOURNAL_FILE.bkp"
        private const val JOURNAL_SIGNATURE = "com.kakao.ad.signature.v1"
        private const val ACTION_ADDED = "ADDED"
        private const val ACTION_REMOVED = "REMOVED"
    }
}

private fun BufferedWriter.writeLine(s: String): BufferedWriter {
    write(s)
    newLine()

    return this
}

@Throws(IOException::class)
private fun openAppendWriter(file: File): BufferedWriter {
    return FileOutputStream(file, true).bufferedWriter()
}

@Throws(IOException::class)
private fun deleteFile(file: File) {
    // A missing file counts as deleted; only a failed delete of an existing file throws.
    if (!file.exists() || file.delete()) {
        return
    }

    throw IOException("Failed to delete the file($file)")
}
