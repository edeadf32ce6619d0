/*
 * Runs the filters and the dispatcher's Spring context against a temporary web root with two
 * extensions, core and alpha, each a folder under WEB-INF/config. Class setup writes their
 * navigation, string bundles and a Groovy controller, initialises HorizonFilter, refreshes the
 * context and wraps it in MockMvc. All tests share that context and the static HorizonSupport
 * root, so the Groovy reload test changes what later tests see.
 */
package com.vmware.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.vmware.admin.ui.filter.HorizonFilter;
import com.vmware.admin.ui.filter.SecurityHeadersFilter;
import com.vmware.admin.ui.spring.GroovyBeanProcessor;
import com.vmware.admin.ui.tools.HorizonSupport;
import com.vmware.admin.ui.tools.NavigationUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The filters and the application's own Spring XML, joined as web.xml joins them, over a web root
 * holding two extensions.
 */
public class AdminWebAppTest {
	/**
	 * A class rule rather than a per-test rule, because the static setup writes into this folder
	 * and the shared context keeps using it.
	 */
	@ClassRule
	public static TemporaryFolder root = new TemporaryFolder();
	private static XmlWebApplicationContext context;
	private static MockMvc mvc;

	@BeforeClass
	public static void start() throws Exception {
		// Core and alpha both name an inventory group, differing only in case, so the navigation
		// test can check that they merge into one item with core's actions first.
		write("core/navigation.xml", "<navigation name='core'><navItem capabilities='inv'><group state='open'>Inventory</group>"
				+ "<actions><action title='Pools' link='ServicePools'/></actions></navItem></navigation>");
		write("core/bundle.properties", "settings=Settings");
		write("core/bundle_fr.properties", "settings=Paramètres");
		write("alpha/navigation.xml", "<navigation name='alpha'><navItem><group>inventory</group>"
				+ "<actions><action title='Reports' link='Reports'/></actions></navItem></navigation>");
		// The controller maps extensions/{type}/hello and echoes the type, so a successful request
		// proves the script was compiled and registered as a handler.
		write("alpha/Hello.groovy", "@org.springframework.stereotype.Controller class Hello {\n"
				+ "@org.springframework.web.bind.annotation.RequestMapping('extensions/{type}/hello')\n"
				+ "@org.springframework.web.bind.annotation.ResponseBody\n"
				+ "String hello(@org.springframework.web.bind.annotation.PathVariable('type') String type) { 'hello ' + type } }");

		// The mock context's base path is the temporary root; the first test checks that filter
		// init turned it into HorizonSupport.ROOT_FOLDER.
		MockServletContext servletContext = new MockServletContext("file:" + root.getRoot());
		HorizonFilter horizonFilter = new HorizonFilter();
		horizonFilter.init(new MockFilterConfig(servletContext));
		context = new XmlWebApplicationContext();
		context.setServletContext(servletContext);
		context.setConfigLocation("file:src/main/webapp/WEB-INF/dispatcher-servlet.xml");
		context.refresh();
		// Filters run in the order added: SecurityHeadersFilter first, then HorizonFilter, then
		// the dispatcher.
		mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(new SecurityHeadersFilter(), horizonFilter).build();
	}

	/**
	 * The first path segment names the extension folder; text is written as UTF-8 so the accented
	 * French value survives.
	 */
	private static void write(String inPath, String inText) throws Exception {
		File file = new File(root.getRoot(), "WEB-INF/config/" + inPath);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), inText.getBytes(StandardCharsets.UTF_8));
	}

	private static JsonNode json(ResultActions inResult) throws Exception {
		return(new ObjectMapper().readTree(inResult.andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray()));
	}

	@Test
	public void initSetsRootFolderExtensionsAndDeploymentType() {
		assertEquals(root.getRoot(), HorizonSupport.ROOT_FOLDER);
		assertTrue(NavigationUtil.isNavRegistered("alpha"));
		// The field is private with only a static setter, so it is read reflectively; the expected
		// value is whatever filter init stored.
		assertEquals("2", ReflectionTestUtils.getField(HorizonSupport.class, "deploymentType"));
	}

	@Test
	public void navigationPutsCoreFirstAndMergesSharedGroups() throws Exception {
		// The navigation name comes from the path segment. Alpha's lower-case inventory group
		// joins core's Inventory item, leaving one item whose group name and capabilities are
		// core's and whose actions run ServicePools then Reports.
		JsonNode navigation = json(mvc.perform(get("/extensions/console/navigation")));
		assertEquals("console", navigation.get("name").asText());
		assertEquals(1, navigation.get("navItems").size());
		JsonNode item = navigation.get("navItems").get(0);
		assertEquals("Inventory", item.get("group").get("name").asText());
		assertEquals("inv", item.get("capabilities").asText());
		assertEquals("ServicePools", item.get("actions").get(0).get("link").asText());
		assertEquals("Reports", item.get("actions").get(1).get("link").asText());
	}

	@Test
	public void concurrentNavigationRequestsEachGetTheWholeMenu() throws Exception {
		// A sequential response is the baseline; 40 requests over 8 threads must each return the
		// same whole menu, which would fail if merging shared mutable state between requests.
		String expected = mvc.perform(get("/extensions/console/navigation")).andReturn().getResponse().getContentAsString();
		List<Callable<String>> requests = new ArrayList<Callable<String>>();
		for (int i = 0; i < 40; i++) {
			requests.add(() -> mvc.perform(get("/extensions/console/navigation")).andReturn().getResponse().getContentAsString());
		}
		ExecutorService pool = Executors.newFixedThreadPool(8);
		try {
			for (Future<String> aResult : pool.invokeAll(requests)) {
				assertEquals(expected, aResult.get());
			}
		}
		finally {
			pool.shutdown();
		}
	}

	@Test
	public void localizationFollowsAcceptLanguage() throws Exception {
		// The header parses to fr-FR then fr, in preference order; bundle_fr supplies the value
		// and lang reports fr. With no header the base bundle's English value comes back.
		JsonNode french = json(mvc.perform(get("/extensions/console/localization").header("Accept-Language", "fr-FR,fr;q=0.9")));
		assertEquals("fr", french.get("lang").asText());
		assertEquals("Paramètres", french.get("bundles").get("settings").asText());
		assertEquals("Settings", json(mvc.perform(get("/extensions/console/localization"))).get("bundles").get("settings").asText());
	}

	@Test
	public void everyResponseCarriesSecurityHeaders() throws Exception {
		mvc.perform(get("/extensions/console/navigation"))
			.andExpect(header().string("Strict-Transport-Security", "max-age=16070400; includeSubDomains"))
			.andExpect(header().string("X-Frame-Options", "sameorigin"))
			.andExpect(header().string("X-XSS-Protection", "1; mode=block"))
			.andExpect(header().string("X-Content-Type-Options", "nosniff"));
	}

	@Test
	public void groovyControllerIsMappedAndReloadsWithoutClash() throws Exception {
		// After loadGroovy recompiles the scripts, the same path pattern must still be served
		// without a mapping clash, shown here with a different type.
		mvc.perform(get("/extensions/console/hello")).andExpect(content().string("hello console"));
		context.getBean(GroovyBeanProcessor.class).loadGroovy();
		mvc.perform(get("/extensions/other/hello")).andExpect(content().string("hello other"));
	}
}
