/*
 * Tests how UleParameter parses "$Declare" lines from a template and how it converts between
 * values and view lists for Char, TxOrder and Enum parameters. It also tests the helpers for
 * escapes and label text. TEMPLATE holds a comment line, a declaration preceded by plain text, and
 * a declaration whose $min is not a number.
 */
package it.smart.hhr.ule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.smart.StandIn;
import it.smart.hhr.configuration.ViewValue;
import it.smart.util.FileUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class UleParameterTest {
	static final String TEMPLATE = "; label template\n"
			+ "$Declare $name=sep $type=Char $label=Separator $default=\\x2C\\x41\n"
			+ "text $Declare $name=order $type=TxOrder $label=Order $size=3 $max=4 $default=21\n"
			+ "$Declare $name=mode $type=Enum $label=Mode $list=Off, On, Auto $default=1 $min=x\n";

	@Test
	public void mainReadsTheTemplateAndNormalizes() throws Exception {
		File dir = new File("target/ule").getAbsoluteFile();
		dir.mkdirs();
		// The backslashed path is one file name inside dir where backslash is not a separator, and
		// dir is the child JVM's working folder.
		FileUtil.writeEntireFile(new File(dir,
				"C:\\j\\Acme\\Aladdin\\src\\resource\\ConfigRepository\\VANGOGH D100_1.0.0-00\\template.ule.txt")
				.getPath(), TEMPLATE);
		String out = StandIn.run(dir, "it.smart.hhr.ule.UleParameter");
		assertEquals("---------\n---------\n---------\n\\0A\\a\\b\\f\\n\\r\\t\\\"\\\\\\0B\\x02\\x01\nexit 0", out);
	}

	@Test
	public void declaredParametersAndTheirViews() {
		List<UleParameter> list = UleParameter.readListUleParameter(TEMPLATE);
		assertEquals(3, list.size());

		UleParameter sep = list.get(0);
		// A Char parameter offers one view per byte value, 256 in all.
		assertEquals(256, sep.getListForView().size());
		List views = sep.actualValueToViewValueList();
		assertEquals("[,, A]", views.toString());
		// The two views turn back into the same escaped default.
		assertEquals("\\x2C\\x41", sep.viewValueToActualValue(views));
		assertEquals(", A", sep.getActualViewValue().toString());
		// Only the escaped byte gives a view; the plain B after it does not show.
		sep.setActualValue("\\x41B");
		assertEquals("A", sep.getActualViewValue().toString());

		UleParameter order = list.get(1);
		// The default 21 is padded with zeros to four digits ($max=4), while the conversion back
		// gives "21" without padding.
		assertEquals("2100", order.getActualValue());
		assertEquals("[Field 1, Field 2, Field 3]", order.getListForView().toString());
		assertEquals("[Field 2, Field 1]", order.actualValueToViewValueList().toString());
		assertEquals("21", order.viewValueToActualValue(order.actualValueToViewValueList()));

		UleParameter mode = list.get(2);
		// A $min of "x" gives 0, and with no $max the maximum is Integer.MAX_VALUE.
		assertEquals(0, mode.getMin());
		assertEquals(Integer.MAX_VALUE, mode.getMax());
		// The default 1 picks the second list entry, so the index is zero-based.
		assertEquals("[On]", mode.actualValueToViewValueList().toString());
		mode.setActualValue("7");
		assertEquals("[]", mode.actualValueToViewValueList().toString());
		// A value past the list gives no views, and the actual view keeps the value "7" with an
		// empty label.
		assertEquals(new ViewValue("7", ""), mode.getActualViewValue());
	}

	@Test
	public void escapesAndUleText() throws Exception {
		assertEquals("A\\x0A\\x09", UleParameter.denormalize("A\\n\\t"));
		assertEquals("\\x01A\\n", UleParameter.normalize("\\x01\\x41\\x0A"));
		assertEquals("AB", UleParameter.readUle("4142FF43"));
		assertEquals("a\nb\n", UleParameter.stripComment("a ; c\n# x\nb # y\n"));
		// Fifty characters plus a final newline give 51 bytes, sent as 8 at offset 0, 32 at offset
		// 8 and 11 at offset 40. Each command is $U, a four-digit hex offset, a four-digit hex
		// length and the data in hex.
		List cmds = UleParameter.getUleCmdList("0123456789" + "0123456789" + "0123456789" + "0123456789" + "0123456789");
		assertEquals(3, cmds.size());
		assertEquals("$U000000083031323334353637", cmds.get(0));
		assertTrue(((String) cmds.get(1)).startsWith("$U00080020383930"));
		assertEquals("$U0028000B303132333435363738390A", cmds.get(2));
	}
}
