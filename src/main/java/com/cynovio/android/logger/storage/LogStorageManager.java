package com.cynovio.android.logger.storage;

import android.content.Context;

import com.cynovio.android.logger.LogBundle;
import com.toast.android.logger.LogStorageInitializer;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 로그 저장소를 관리하는 매니저 입니다.<br>
 * 매니저는 조회, 저장 및 삭제 등의 기능을 로그 저장소에 위임합니다.
 * 이때 각 명령을 수행하는 스레드는 하나이며 작업은 큐에 추가됩니다.
 */
public final class LogStorageManager {

    /**
     * For example files dir "/data/x/files" and tag "a" give "/data/x/files/cynovio/logger/a".
     */
    private static final String PATH_FORMAT = "%1$s/cynovio/logger/%2$s";

    private static class InstanceHolder {
        private static final LogStorageManager INSTANCE = new LogStorageManager();
    }

    /**
     * LogStorageManager 클래스의 static 접근자입니다.
     *
     * @return LogStorageManager 객체를 반환합니다.
     */
    public static LogStorageManager getInstance() {
        return LogStorageManager.InstanceHolder.INSTANCE;
    }

    private final Map<String, LogStorage> storages = new ConcurrentHashMap<>();
    /**
     * One worker thread runs all storage tasks in submission order, so work on every tag is
     * serialized.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private LogStorageManager() {
    }

    private static String getStoragePath(Context context, String nameTag) {
        return String.format(PATH_FORMAT,
                context.getFilesDir().getAbsolutePath(), nameTag);
    }

    /**
     * Creates one FileLogStorage per tag and reuses it, so its queue state persists across calls.
     */
    private synchronized LogStorage getStorage(Context context, String nameTag) {
        LogStorage storage = null;
        if (storages.containsKey(nameTag)) {
            storage = storages.get(nameTag);
        }
        if (storage == null) {
            LogStorageInitializer.initStorage(context, nameTag);
            storage = new FileLogStorage(getStoragePath(context, nameTag));
            storages.put(nameTag, storage);
        }
        return storage;
    }

    /**
     * 저장 된 아무 로그 묶음(LogBundle) 하나를 가져옵니다.
     *
     * @param context 컨텍스트입니다.
     * @param nameTag 저장소의 영역을 결정하는 이름입니다.
     * @return 로그를 묶음으로 추상화한 LogBundle을 반환합니다.
     * @throws InterruptedException 작업다 진행되는 도중 다른 스레드에 의해 인터럽트되면 발생합니다.
     * @throws LogStorageException  작업이 예외로 인해 실패하면 발생합니다.
     */
    public LogBundle peek(Context context, String nameTag) throws InterruptedException, LogStorageException {
        Future<LogBundle> result = executor.submit(new Callable<LogBundle>() {
            @Override
            public LogBundle call() throws Exception {
                return peekTask();
            }

            public LogBundle peekTask() throws Exception {
                return getStorage(context, nameTag).peek();
            }
        });
        try {
            // Blocks the caller until the worker is done; calling this from a task on the same
            // executor would deadlock.
            return result.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    /**
     * 저장 된 아무 로그 묶음(LogBundle) 하나를 가져옵니다.<br>
     * 비동기 방식이며 작업이 완료되면 주어진 콜백이 실행됩니다.
     *
     * @param context  컨텍스트입니다.
     * @param nameTag  저장소의 영역을 결정하는 이름입니다.
     * @param callback 작업이 완료되면 실행될 콜백입니다.
     */
    public void peekAsync(Context context, String nameTag, BundleCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogBundle bundle = getStorage(context, nameTag).peek();
                    // The callback runs on the worker thread; while it runs, later storage tasks
                    // wait.
                    callback.onResult(bundle, null);
                } catch (Exception e) {
                    callback.onResult(null, e);
                }
            }
        });
    }

    /**
     * 로그 묶음(LogBundle)를 저장합니다.
     *
     * @param context 컨텍스트입니다.
     * @param nameTag 저장소의 영역을 결정하는 이름입니다.
     * @param bundle  저장할 로그 묶음입니다.
     * @throws InterruptedException 작업다 진행되는 도중 다른 스레드에 의해 인터럽트되면 발생합니다.
     * @throws LogStorageException  작업이 예외로 인해 실패하면 발생합니다.
     */
    public void save(Context context, String nameTag, LogBundle bundle) throws InterruptedException, LogStorageException {
        Future<Void> result = executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return saveTask();
            }

            public Void saveTask() throws Exception {
                getStorage(context, nameTag).save(bundle);
                return null;
            }
        });
        try {
            result.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    /**
     * 로그 묶음(LogBundle)를 저장합니다.<br>
     * 비동기 방식이며 작업이 완료되면 주어진 콜백이 실행됩니다.
     *
     * @param context  컨텍스트입니다.
     * @param nameTag  저장소의 영역을 결정하는 이름입니다.
     * @param bundle   저장할 로그 묶음입니다.
     * @param callback 작업이 완료되면 실행될 콜백입니다.
     */
    public void saveAsync(Context context, String nameTag, LogBundle bundle, ExceptionCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getStorage(context, nameTag).save(bundle);
                    // A null argument means success.
                    callback.onError(null);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 로그 묶음(LogBundle)를 삭제합니다.
     *
     * @param context 컨텍스트입니다.
     * @param nameTag 저장소의 영역을 결정하는 이름입니다.
     * @param bundle  삭제할 로그 묶음입니다.
     * @return 묶음이 정상적으로 삭제되었는지 확인합니다.
     * @throws InterruptedException 작업다 진행되는 도중 다른 스레드에 의해 인터럽트되면 발생합니다.
     * @throws LogStorageException  작업이 예외로 인해 실패하면 발생합니다.
     */
    public boolean delete(Context context, String nameTag, LogBundle bundle) throws InterruptedException, LogStorageException {
        Future<Boolean> result = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return deleteTask();
            }

            public Boolean deleteTask() {
                return getStorage(context, nameTag).delete(bundle);
            }
        });
        try {
            return result.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    /**
     * 로그 묶음(LogBundle)를 삭제합니다.<br>
     * 비동기 방식이며 작업이 완료되면 주어진 콜백이 실행됩니다.
     *
     * @param context  컨텍스트입니다.
     * @param nameTag  저장소의 영역을 결정하는 이름입니다.
     * @param bundle   삭제할 로그 묶음입니다.
     * @param callback 작업이 완료되면 실행될 콜백입니다.
     */
    public void deleteAsync(Context context, String nameTag, LogBundle bundle, BooleanCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An exception here is not passed to the callback, so the callback is not called.
                boolean success = getStorage(context, nameTag).delete(bundle);
                callback.onResult(success);
            }
        });
    }

    /**
     * 저장소 작업이 완료되면 실행되는 콜백입니다.
     */
    public interface BooleanCallback {
        void onResult(boolean result);
    }

    /**
     * 저장소 작업이 완료되면 실행되는 콜백입니다.
     */
    public interface ExceptionCallback {
        void onError(Exception e);
    }

    /**
     * 저장소 작업이 완료되면 실행되는 콜백입니다.
     */
    public interface BundleCallback {
        void onResult(LogBundle bundle, Exception e);
    }
}
