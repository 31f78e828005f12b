/*
 * Stand-in for the jbarcodebean library, which no registry serves here: it draws a real
 * Code 128 symbol of the code and writes it as a GIF, with only the members VelocityHelper calls.
 */
package jbarcodebean;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JBarcodeBean {
	private Code128 codeType = new Code128();
	private int narrowestBarWidth = 1;
	private boolean showText = true;
	private String code = "";
	private int barcodeHeight = 40;

	public void setCodeType(Code128 codeType) {
		this.codeType = codeType;
	}

	public void setNarrowestBarWidth(int narrowestBarWidth) {
		this.narrowestBarWidth = narrowestBarWidth;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setBarcodeHeight(int barcodeHeight) {
		this.barcodeHeight = barcodeHeight;
	}

	/**
	 * Each module is narrowestBarWidth wide and the bars barcodeHeight high; the text goes under
	 * the bars when showText is set.
	 */
	public void gifEncode(OutputStream out) throws IOException {
		boolean[] modules = codeType.encode(code);
		Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
		FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY)
				.createGraphics().getFontMetrics(font);
		int textHeight = showText ? metrics.getHeight() : 0;
		int width = modules.length * narrowestBarWidth;
		BufferedImage image = new BufferedImage(width, barcodeHeight + textHeight,
				BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLACK);
		for (int i = 0; i < modules.length; i++) {
			if (modules[i])
				g.fillRect(i * narrowestBarWidth, 0, narrowestBarWidth, barcodeHeight);
		}
		if (showText) {
			g.setFont(font);
			g.drawString(code, (width - metrics.stringWidth(code)) / 2,
					barcodeHeight + metrics.getAscent());
		}
		g.dispose();
		ImageIO.write(image, "gif", out);
	}
}
