/*
 * Pads an empty string with F up to twice the address gap: 2 * (50000 - 100) = 99800 characters.
 */
package it.smart.test_toremove;

import org.apache.commons.lang.StringUtils;

public class FillString {

    public static void main(String[] args) {

        int prevEndAddressI = 100;
        int newStartAddressI = 50000;

        String newData2 = "";

        newData2 = StringUtils.rightPad(newData2, 2 * (newStartAddressI - prevEndAddressI), "F");
    }
}
