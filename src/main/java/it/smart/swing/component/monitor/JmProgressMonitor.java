/*
 * Builds a modal dialog with a text line over an indeterminate progress bar; ProgressUtil creates
 * it on the event thread, then shows and disposes it through the package-visible dialog field.
 */
package it.smart.swing.component.monitor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Finestra modale di avanzamento con il testo dell'operazione in corso
 */
public class JmProgressMonitor
{
    JDialog dialog = new JDialog((JDialog) null, true);
    private JLabel label = new JLabel(" ");

    JmProgressMonitor()
    {
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        dialog.getContentPane().add(label, BorderLayout.NORTH);
        dialog.getContentPane().add(bar, BorderLayout.CENTER);
        dialog.setSize(300, 90);
        dialog.setLocationRelativeTo(null);
    }

    /**
     * Can be called from a worker thread, since the label change is queued on the event thread.
     */
    public void setCurrent(final String text)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                label.setText(text);
            }
        });
    }
}
