package it.smart.swing.util;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class JException
{
    static Category log = Category.getInstance(JException.class.getName());

    /**
     * Scrive l'eccezione nel log e ne mostra il messaggio in una finestra di errore
     */
    public static void showException(final Exception ex)
    {
        // Logged at once on the calling thread; the dialog waits for the event thread, so the
        // caller does not block.
        log.error(ex.getMessage(), ex);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
