/*
 * Scans the page's HTML for calls on telefon and aplikacja and counts each call's arguments. It
 * then checks by reflection that the matching bridge class has a public method with that name and
 * that number of parameters. The page must yield more than 20 such calls, so a page that stops
 * calling the bridges also fails.
 */
package pl.telneLio;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Kazde wywolanie telefon.X(...) i aplikacja.X(...) na stronie trafia w publiczna metode mostu. */
public class StronaTest {

	@Test
	public void stronaWolaTylkoMetodyMostow() throws Exception {
		String strona = new String(Files.readAllBytes(Paths.get("src/main/assets/www/index.html")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("\\b(telefon|aplikacja)\\.(\\w+)\\(").matcher(strona);
		int wywolania = 0;
		while (m.find()) {
			Class<?> most = m.group(1).equals("telefon") ? telneLioTel.class : AndroCallActivity.class;
			// m.end() points just past the opening parenthesis, so the counter starts at depth 0
			// inside the call.
			int argumenty = policzArgumenty(strona, m.end());
			boolean jest = false;
			for (Method metoda : most.getMethods()) {
				jest |= metoda.getName().equals(m.group(2)) && metoda.getParameterCount() == argumenty
						&& Modifier.isPublic(metoda.getModifiers());
			}
			assertTrue(m.group(1) + "." + m.group(2) + " z " + argumenty + " argumentami", jest);
			wywolania++;
		}
		assertTrue(wywolania > 20);
	}

	/** Liczy argumenty od otwartego nawiasu do jego pary, pomijajac przecinki w napisach i nawiasach. */
	private static int policzArgumenty(String s, int i) {
		int glebokosc = 0, przecinki = 0;
		boolean puste = true;
		char cudzyslow = 0;
		for (; glebokosc >= 0; i++) {
			char c = s.charAt(i);
			if (cudzyslow != 0) {
				cudzyslow = c == cudzyslow ? 0 : cudzyslow;
			} else if (c == '\'' || c == '"') {
				cudzyslow = c;
			} else if (c == '(') {
				glebokosc++;
			} else if (c == ')') {
				glebokosc--;
			} else if (c == ',' && glebokosc == 0) {
				przecinki++;
			}
			// puste stays true only while every character up to the closing parenthesis is blank,
			// so x( ) counts 0, while x(a, g(b, c)) counts 2 because the inner comma is at depth
			// 1.
			puste &= glebokosc < 0 || Character.isWhitespace(c);
		}
		return puste ? 0 : przecinki + 1;
	}
}
