/*
 * Prints false: String.equals accepts null and returns false for it.
 */
package it.smart.test_toremove;

public class TestS {

    public static void main(String[] args) {
        String n = null;

        System.out.println("".equals(n));
    }
}
