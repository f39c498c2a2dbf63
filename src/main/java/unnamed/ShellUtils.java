/*
 * Runs shell scripts through a reused sh process and finds the name of the current app process.
 * execDeleteJunkWithProcess gets the shell from getCmdProcess, feeds it a script followed by exit,
 * and waits for it to finish, which leaves the shared process ended so the next getCmdProcess call
 * starts a new one.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ShellUtils {
    /**
     * A single shell process is shared by every caller. After a script writes "exit", that process
     * ends and is replaced by a new shell on the next call.
     */
    public static Process cmdProcess;

    public static void execDeleteJunkWithProcess(String script) {
        if (TextUtils.isEmpty(script))
            return;
        // A null return means sh could not be started, so the script is skipped.
        Process process = getCmdProcess();
        if (process == null) {
            return;
        }
        DataOutputStream os = null;
        try {
            os = new DataOutputStream(process.getOutputStream());
            os.write(script.getBytes());
            os.writeBytes("\n");
            os.writeBytes("exit\n");
            os.flush();
            // Both output streams are handed to StreamDrainer objects started before waitFor, so
            // they run while this thread blocks until the shell exits.
            StreamDrainer errorDrainer = new StreamDrainer(process.getErrorStream(), "ERROR");
            StreamDrainer infoDrainer = new StreamDrainer(process.getInputStream(), "OUTPUT");
            errorDrainer.start();
            infoDrainer.start();
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static Process getCmdProcess() {
        if (cmdProcess != null) {
            try {
                // exitValue throws IllegalThreadStateException while the process runs; if it
                // returns, the shell has ended and is dropped.
                cmdProcess.exitValue();
                cmdProcess = null;
            } catch (IllegalThreadStateException e) {
                // Still running; keep using it.
            }
        }
        if (cmdProcess == null) {
            try {
                cmdProcess = Runtime.getRuntime().exec("sh");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cmdProcess;
    }

    public static String getCurrentProcessName(Context context) {
        String processName = "";

        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager == null)
            return processName;

        // Returns the name of the running process whose pid matches this one, or an empty string
        // when the service, the list or a match is absent.
        if (null != manager.getRunningAppProcesses()) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return processName;
    }
}
