package it.smart.test_toremove;

import it.smart.hhr.connection.ConnectionLine;
import it.smart.hhr.connection.serial.HHRSerialUtility;
import it.smart.hhr.connection.usb.HHRUsb;

import java.util.Timer;
import java.util.TimerTask;

public class testUSB {

    public static void main(String[] args) {
       
        // Not a daemon timer; its thread keeps the JVM alive after main returns, until the task
        // cancels it.
        Timer timerTxTask = new Timer();
        TimerTask ttask = new TimerTask() {
                @Override
                public void run() {
                    // Svuoto la lista delle porte
                    HHRSerialUtility.clearPortList();
                    // Leggo la lista di connection line sul file di configurazione
                    ConnectionLine.readParamList();
                    // Verifico se ci sono device usb connessi
                    if (HHRUsb.USBExist()) {
                        System.out.println("usb ok");
                    }
                    // Cancels this task and the Timer, so that its thread ends.
                    cancel();
                    timerTxTask.cancel();
                    System.out.println("end");
                }
            };
        // Runs once after 500 ms.
        timerTxTask.schedule(ttask, 500);
    }
}
