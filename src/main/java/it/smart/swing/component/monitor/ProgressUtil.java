package it.smart.swing.component.monitor;

import java.awt.EventQueue;

import javax.swing.SwingUtilities;

public class ProgressUtil
{
    /**
     * Apre, da qualsiasi thread, una finestra modale di avanzamento e ne restituisce il monitor
     */
    public static JmProgressMonitor createModalProgressMonitor() throws Exception
    {
        // A one-element array lets the Runnable hand back the monitor.
        final JmProgressMonitor[] monitor = new JmProgressMonitor[1];
        Runnable create = new Runnable()
        {
            public void run()
            {
                monitor[0] = new JmProgressMonitor();
            }
        };
        // invokeAndWait throws when called on the event thread itself.
        if (EventQueue.isDispatchThread())
            create.run();
        else
            SwingUtilities.invokeAndWait(create);
        // la finestra modale blocca chi la mostra: la mostro piu' tardi sul thread degli eventi
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                monitor[0].dialog.setVisible(true);
            }
        });
        // Set by now in both branches; the dialog may not be visible yet.
        return monitor[0];
    }

    public static void stopMonitor(final JmProgressMonitor monitor)
    {
        if (monitor == null)
            return;
        // Queued after the show step; setVisible's own event loop runs this dispose and then
        // returns.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                monitor.dialog.dispose();
            }
        });
    }
}
