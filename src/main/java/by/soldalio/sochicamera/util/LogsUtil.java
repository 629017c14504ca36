/*
 * Keeps a single logging helper bound to a context given through init. log writes the message to
 * the Android log and then deletes the log file in the app's external files directory. A weekly
 * lifetime stored in shared preferences controls rotation. checkLogFile deletes the file and
 * restarts the clock once the first-log time is more than seven days old. The remaining private
 * helpers open an appending writer and format an entry as header, date, text and footer, with CRLF
 * line endings.
 */
package by.soldalio.sochicamera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogsUtil {

    private static LogsUtil instance = null;

    public static LogsUtil getInstance() {
        if (instance == null) {
            synchronized (LogsUtil.class) {
                if (instance == null) {
                    instance = new LogsUtil();
                }
            }
        }
        return instance;
    }

    private static class Key {
        private static final String DATE = "DATE";
    }

    /**
     * Flag constant; no shown method reads it.
     */
    private static final boolean WRITE_LOGS = false;
    /**
     * Seven days in milliseconds, 604,800,000, which still fits in int arithmetic before being
     * widened to long.
     */
    private static final long TIME_LOGS_LIFE = 1000 * 60 * 60 * 24 * 7;
    private static final String TIME_FIRST_LOG = "timeFirstLog";
    private static final String LOG_FILE_NAME = "logs.txt";
    private static final String PREF_NAME = LogsUtil.class.getName() + "_preference";
    private Context context;

    /**
     * SimpleDateFormat is not thread-safe, and this instance is shared by every call to addDate.
     */
    private final SimpleDateFormat dateFullFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");

    private LogsUtil() {
    }

    public void init(Context context) {
        this.context = context;
    }


    /**
     * Needs init first, because deleteLogFile reads the external files directory from the context.
     */
    public void log(String logInfo) {
        Log.i("", LogsUtil.class.getName() + " : " + logInfo);
        deleteLogFile(context, LOG_FILE_NAME);
    }

    private synchronized void checkLogFile(String logFileName) {
        long timeFirstLog = getTimeFirstLog();
        long timeNow = System.currentTimeMillis();

        // A file first logged eight days ago gives first plus seven days, which is before now, so
        // the file is deleted and the clock restarts.
        if (timeFirstLog + TIME_LOGS_LIFE < timeNow) {
            deleteLogFile(context, logFileName);
            setTimeFirstLog();
        }
    }

    private PrintWriter getPrintWriter(File logFile) throws IOException {
        return new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
    }

    private File getFile(String logFileName) throws IOException {
        String directory = context.getExternalFilesDir(null) + "/";
        File logFile = new File(directory + logFileName);
        if (!logFile.exists()) {
            logFile.createNewFile();
        }
        return logFile;
    }

    /**
     * Failures, including a null context, are logged rather than thrown.
     */
    private static synchronized void deleteLogFile(Context context, String fileName) {
        try {
            String directory = context.getExternalFilesDir(null) + "/";
            File file = new File(directory + fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception pE) {
            Log.e(pE.getMessage(), pE.getMessage(), pE);
        }
    }

    private synchronized long getTimeFirstLog() {
        long result;
        // Without a context the method reports now, so checkLogFile sees no expiry.
        if (context == null) {
            result = System.currentTimeMillis();
        } else {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            result = preferences.getLong(TIME_FIRST_LOG, 0);
            // A missing value stores now but still returns 0, so the first check treats the log as
            // expired and resets it.
            if (result == 0) {
                setTimeFirstLog();
            }
        }
        return result;
    }

    private synchronized void setTimeFirstLog() {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(TIME_FIRST_LOG, System.currentTimeMillis());
        // commit writes synchronously, so the new time is on disk before the method returns.
        editor.commit();
    }

    private void addHeader(PrintWriter fileOut) {
        fileOut.write("==============================================================");
        addNewLine(fileOut);
    }

    private void addDate(PrintWriter fileOut) {
        fileOut.write(Key.DATE + ": " + dateFullFormat.format(new Date()));
        addNewLine(fileOut);
    }

    private void addField(PrintWriter fileOut, String logInfo) {
        fileOut.write(logInfo);
        addNewLine(fileOut);
    }

    private void addFooter(PrintWriter fileOut) {
        fileOut.write("==============================================================");
        addNewLine(fileOut);
        addNewLine(fileOut);
        addNewLine(fileOut);
    }

    private void addNewLine(PrintWriter fileOut) {
        fileOut.write("\r\n");
    }
}
