/*
 * Assigning to setMC's parameter leaves mc.text untouched, since Java passes references by value,
 * so main prints A.
 */
package it.smart.test_toremove;

public class Test2 {
    public static class MyClass {
        public String text;
    }

    public static void setMC(String text) {
        text = "C";
    }

    public static void main(String[] args) {
        MyClass mc = new MyClass();
        mc.text = "A";

        setMC(mc.text);

        System.out.println(mc.text);
    }

}
