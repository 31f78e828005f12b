package it.smart.swing.util;

/**
 * Lavoro da svolgere fuori dal thread degli eventi: start() esegue construct() in un nuovo
 * thread
 */
public abstract class SwingWorker
{
    public abstract Object construct();

    public void start()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                // The result is discarded; each start() runs construct again on a new thread.
                construct();
            }
        }).start();
    }
}
