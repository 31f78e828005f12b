/*
 * Swing test window that drives an image read from a device over the USB BULK connection line
 * through a ReadImageTaskXModem1k. The constructor builds the buttons, opens the connection and
 * creates the task, handing it imageReadyAction as the callback that calls getImage. Each button
 * handler places its device call inside a SwingWorker, shows a progress monitor for its duration
 * and reports any exception with JException. The task t, the connection and the monitor field are
 * shared by all the handlers and by the callback.
 */
package it.smart.test_toremove;

import it.smart.hhr.connection.Connection;
import it.smart.hhr.readimage2D.ImageReadyAction;
import it.smart.hhr.readimage2D.ReadImageTaskXModem1k;
import it.smart.swing.component.monitor.JmProgressMonitor;
import it.smart.swing.component.monitor.ProgressUtil;
import it.smart.swing.util.JException;
import it.smart.swing.util.SwingWorker;
import it.smart.util.LRes;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Classe di test per la lettura delle immagini con il protocollo xmodem in
 * versione 1k, su connessione "USB BULK".
 *
 * In questo test si suppone che il device sia gia' connesso e che abbia tutti
 * gli efatti necessari per il buon funzionamento del test
 *
 * @see it.smart.hhr.connection.Connection
 *
 */
public class JReadImageTest extends JFrame {

    /**
     * Task that carries out start, stop, command sending and image retrieval; it remains null when
     * the constructor's connection setup throws, since that exception is only printed.
     */
    ReadImageTaskXModem1k t;
    /**
     * Shared by every handler and by the image callback: each assigns a new monitor here before
     * its device call and passes the field to ProgressUtil.stopMonitor in its finally block.
     */
    JmProgressMonitor monitor = null;
    /**
     * Istanziamento dell aconnection
     */
    Connection connection;
    /**
     * Azione da svolgere quando l'immagine e' pronta da leggere
     */
    private ImageReadyAction imageReadyAction = new ImageReadyAction() {

        // The monitor is created before getImage and stopped in finally, so it closes whether the
        // read succeeds or throws; a failed read is shown to the user and not passed back to
        // whoever invoked the callback.
        @Override
        public void imageReady() {
            try {
                monitor = ProgressUtil.createModalProgressMonitor();
                monitor.setCurrent(LRes.getString("READING_FROM_DEVICE_LABEL"));
                //leggo l'immagine
                t.getImage(null);
            } catch (Exception ex) {
                JException.showException(ex);
            } finally {
                ProgressUtil.stopMonitor(monitor);
            }
        }
    };

    /**
     * Costruttore che definisce la connection line e la conessione da utilizzare
     */
    public JReadImageTest() {
        // The components are built first, so the window still appears when opening the connection
        // or creating the task fails below.
        initComponents();
        String line = "USB BULK";
        try {
            // The task is created only after Connection.get has returned a connection; a failure
            // in either step is printed to standard error and leaves t unset.
            connection = Connection.get(line);
            t = new ReadImageTaskXModem1k(connection, imageReadyAction);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared by the three cmd buttons: the command parameter is final so the anonymous worker can
     * capture it, and the call to t.sendCommand happens inside the worker's construct.
     */
    private void sendCommand(final String command) {
        SwingWorker worker = new SwingWorker() {

            @Override
            public Object construct() {
                try {
                    monitor = ProgressUtil.createModalProgressMonitor();
                    t.sendCommand(command);
                } catch (Exception ex) {
                    JException.showException(ex);
                    return null;
                } finally {
                    ProgressUtil.stopMonitor(monitor);
                }
                return null;
            }
        };

        //Start worker.
        worker.start();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jbStart = new JButton();
        jStop = new JButton();
        jcmd1 = new JButton();
        jcmd2 = new JButton();
        jcmd33 = new JButton();
        jfai = new JButton();
        jreset = new JButton();

        // Closing the window exits the JVM, which also ends any worker still talking to the
        // device.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        jbStart.setText("start");
        // Each listener only forwards the event to the matching ActionPerformed method, where the
        // work is done.
        jbStart.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jbStartActionPerformed(evt);
            }
        });

        jStop.setText("stop");
        jStop.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jStopActionPerformed(evt);
            }
        });

        jcmd1.setText("cmd 1");
        jcmd1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jcmd1ActionPerformed(evt);
            }
        });

        jcmd2.setText("cmd 2");
        jcmd2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jcmd2ActionPerformed(evt);
            }
        });

        jcmd33.setText("cmd 3");
        jcmd33.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jcmd33ActionPerformed(evt);
            }
        });

        jfai.setText("fai qualcosa");
        jfai.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jfaiActionPerformed(evt);
            }
        });

        jreset.setText("reset");
        jreset.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jresetActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal layout: start and stop share one row; the three cmd buttons share another,
        // where each may stretch from a preferred width of 71 up to Short.MAX_VALUE; fai and reset
        // share a third. The repeated number triples are fixed-size gaps.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(25, 25, 25).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(52, 52, 52).add(jbStart).add(37, 37, 37).add(jStop).addPreferredGap(LayoutStyle.RELATED, 73, GroupLayout.PREFERRED_SIZE)).add(layout.createSequentialGroup().add(jcmd1, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE).add(33, 33, 33).add(jcmd2, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE).add(36, 36, 36).add(jcmd33, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE))).add(93, 93, 93)).add(layout.createSequentialGroup().add(42, 42, 42).add(jfai).add(55, 55, 55).add(jreset).addContainerGap(137, Short.MAX_VALUE)));
        // Vertical order from the top: fai and reset, then a stretchable gap, then start and stop,
        // then the three cmd buttons, with each row aligned on the text baseline.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(34, 34, 34).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jfai).add(jreset)).addPreferredGap(LayoutStyle.RELATED, 59, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jbStart).add(jStop)).add(55, 55, 55).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jcmd1).add(jcmd33).add(jcmd2)).add(71, 71, 71)));
        // pack sizes the frame to the layout's preferred size, because no explicit size is set
        // anywhere.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Reset writes raw bytes straight to the connection instead of going through t, and the same
     * byte sequence appears as the reset buffer in Upgrade2d. The worker, and the monitor with it,
     * lasts until the sleep below has ended.
     */
    private void jresetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jresetActionPerformed
        SwingWorker worker = new SwingWorker() {

            @Override
            public Object construct() {
                try {
                    monitor = ProgressUtil.createModalProgressMonitor();
                    //definisco il comando
                    byte[] bufferReset = {0x0D,
                        0x0D,
                        0x24,
                        0x3f,
                        0x23,
                        0x46,
                        0x46,
                        0x0D,
                        0x0D,
                        0x0D};
                    //spedisco il comando
                    connection.sendBytes(bufferReset);
                    //sleep della durata implicita necessaria per la chisura del task da parte del device
                    Thread.sleep(3500);
                } catch (Exception ex) {
                    // An interrupted sleep is an Exception too, so it is reported here in the same
                    // way as a send failure.
                    JException.showException(ex);
                    return null;
                } finally {
                    ProgressUtil.stopMonitor(monitor);
                }
                return null;
            }
        };

        //Start worker.
        worker.start();

    }//GEN-LAST:event_jresetActionPerformed

    /**
     * The two commands go out in order through sendReceive, each call returning before the next
     * one starts; if the first throws, the second is never sent.
     */
    private void jfaiActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jfaiActionPerformed
        SwingWorker worker = new SwingWorker() {

            @Override
            public Object construct() {
                try {
                    monitor = ProgressUtil.createModalProgressMonitor();
                    connection.sendReceive("$+$!");
                    connection.sendReceive("$?@READCPA DAA DBA DCA DCB DDA DDB DDC DEA DEB DEC UDA UDB UDC UEA UEC FAA FAC FAD FCK FCI FCL UHB UHA UIA EAA ECA EDA EEA EEB EDB AWB EBAAA EBAAB EBAAC EBAAG EBAAD EBAAE EBAAI EBAAF EBADA EBADB EBADC EBADD EBADF EBADG EBADH EBADI EBADK EBADL EBADJ EBADP EGBAA EGBAB EGBAC EGBAG EGBAD EGBAE EGBAI EGBAF EGBDA EGBDB EGBDC EGBDD EGBDF EGBDG EGBDH EGBDI EGBDK EGBDL EGBDJ EGBDP EGAAA EGAAB EGAAC EGAAG EGAAD EGAAE EGAAI EGAAF EGADA EGADB EGADC EGADD EGADF EGADG EGADH EGADI EGADK EGADL EGADJ EGADP EHBAA EHBAB EHBAC EHBAG EHBAD EHBAE EHBAI EHBAF EHBDA EHBDB EHBDC EHBDD EHBDF EHBDG EHBDH EHBDI EHBDK EHBDL EHBDJ EHBDP EHAAA EHAAB EHAAC EHAAG EHAAD EHAAE EHAAI EHAAF EHADA EHADB EHADC EHADD EHADF EHADG EHADH EHADI EHADK EHADL EHADJ EHADP EJBAA EJBAB EJBAC EJBAG EJBAD EJBAE EJBAI EJBAF EJBDA EJBDB EJBDC EJBDD EJBDF EJBDG EJBDH EJBDI EJBDK EJBDL EJBDJ EJBDP EKBAA EKBAB EKBAC EKBAG EKBAD EKBAE EKBAI EKBAF EKBDA EKBDB EKBDC EKBDD EKBDF EKBDG EKBDH EKBDI EKBDK EKBDL EKBDJ EKBDP EKAAA EKAAB EKAAC EKAAG EKAAD EKAAE EKAAI EKAAF EKADA EKADB EKADC EKADD EKADF EKADG EKADH EKADI EKADK EKADL EKADJ EKADP ENA ENB ENC END ENE ENF ENG ENH1 ENH2 ENH3 ENH4 HAA AEA AEB AEC ABA ABL ABB ABC ABD ABE ABF ACA ACB ACC ACD ADA ADB ADC ADD AAA AAB AAC AAD AOA AOB AOC AOD AFA AFB AFC AFD AGA AGB AVB AHA AHC AHD AHE AIA AJL AJM AJN AJO AJP AJQ AJR ALA AMA");
                } catch (Exception ex) {
                    JException.showException(ex);
                    return null;
                } finally {
                    ProgressUtil.stopMonitor(monitor);
                }
                return null;
            }
        };

        //Start worker.
        worker.start();
    }//GEN-LAST:event_jfaiActionPerformed

    /**
     * The three cmd handlers differ only in the command string given to sendCommand; jcmd33 is the
     * button labelled cmd 3.
     */
    private void jcmd33ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcmd33ActionPerformed
        sendCommand("$?#A0");
    }//GEN-LAST:event_jcmd33ActionPerformed

    private void jcmd2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcmd2ActionPerformed
        sendCommand("$?#A1");
    }//GEN-LAST:event_jcmd2ActionPerformed

    private void jcmd1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcmd1ActionPerformed
        sendCommand("$?#A4");
    }//GEN-LAST:event_jcmd1ActionPerformed

    /**
     * Stopping goes through the task inside a worker, with the same monitor and error handling as
     * the other handlers.
     */
    private void jStopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jStopActionPerformed
        SwingWorker worker = new SwingWorker() {

            @Override
            public Object construct() {
                try {
                    monitor = ProgressUtil.createModalProgressMonitor();
                    t.stopRead();
                } catch (Exception ex) {
                    JException.showException(ex);
                    return null;
                } finally {
                    ProgressUtil.stopMonitor(monitor);
                }
                return null;
            }
        };

        //Start worker.
        worker.start();
    }//GEN-LAST:event_jStopActionPerformed

    /**
     * Starting does not fetch the image: getImage is called only from imageReadyAction, which was
     * handed to the task in the constructor.
     */
    private void jbStartActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbStartActionPerformed
        SwingWorker worker = new SwingWorker() {

            @Override
            public Object construct() {
                try {
                    monitor = ProgressUtil.createModalProgressMonitor();
                    //mando il comando di inizio lettura
                    t.startRead();
                } catch (Exception ex) {
                    JException.showException(ex);
                } finally {
                    ProgressUtil.stopMonitor(monitor);
                }
                return null;
            }
        };

        //Start worker.
        worker.start();
    }//GEN-LAST:event_jbStartActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The frame is built on the event dispatch thread, so the constructor's connection setup
        // also runs there before the window is shown.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new JReadImageTest().setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jStop;
    private JButton jbStart;
    private JButton jcmd1;
    private JButton jcmd2;
    private JButton jcmd33;
    private JButton jfai;
    private JButton jreset;
    // End of variables declaration//GEN-END:variables
}
