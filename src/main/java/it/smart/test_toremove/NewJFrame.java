/*
 * Shows a frame whose content pane holds a centred label in the BorderLayout centre and a button
 * along the north edge, sized by pack. main builds and shows it on the event dispatch thread, and
 * closing the window exits the JVM.
 */
package it.smart.test_toremove;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class NewJFrame extends JFrame {

    /**
     * Creates new form NewJFrame
     */
    public NewJFrame() {
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel1 = new JLabel();
        jButton1 = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // The background comes from the look and feel's Button.shadow colour, read when the frame
        // is built, so it follows whichever look and feel is installed at that moment.
        setBackground(UIManager.getDefaults().getColor("Button.shadow"));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("jLabel1");
        jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
        getContentPane().add(jLabel1, BorderLayout.CENTER);

        jButton1.setText("jButton1");
        getContentPane().add(jButton1, BorderLayout.NORTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new NewJFrame().setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButton1;
    private JLabel jLabel1;
    // End of variables declaration//GEN-END:variables
}
