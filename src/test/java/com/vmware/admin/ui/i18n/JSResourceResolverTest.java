/*
 * Checks which i18n script name the resolver picks for a request's preferred locale when only one
 * candidate file exists under common/i18n.
 */
package com.vmware.admin.ui.i18n;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

public class JSResourceResolverTest {
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	/**
	 * Creates just the named file, so the returned name shows whether the resolver matched it or
	 * fell back to English.
	 */
	private String resolve(String inPresent, Locale inLocale) throws Exception {
		File folder = root.newFolder("common", "i18n");
		new File(folder, inPresent).createNewFile();
		MockHttpServletRequest request = new MockHttpServletRequest(new MockServletContext("file:" + root.getRoot()));
		request.addPreferredLocale(inLocale);
		return(new JSResourceResolver("common/i18n", "resources-locale_").geti18NFile(request));
	}

	@Test
	public void countryFallsBackToLanguage() throws Exception {
		assertEquals("resources-locale_fr.js", resolve("resources-locale_fr.js", Locale.FRANCE));
	}

	@Test
	public void chineseWithCountryDoesNotFallBackToPlainZh() throws Exception {
		// zh-CN with only a plain zh file still gets English, unlike the French case where the
		// country falls back to the language.
		assertEquals("resources-locale_en.js", resolve("resources-locale_zh.js", Locale.CHINA));
	}

	@Test
	public void localeWithoutFileGetsEnglish() throws Exception {
		// English is returned even though no English file was created here.
		assertEquals("resources-locale_en.js", resolve("resources-locale_fr.js", Locale.GERMANY));
	}
}
