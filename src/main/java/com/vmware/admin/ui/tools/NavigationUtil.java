/*
 * Builds the application's navigation menu from navigation.xml descriptors found in the config
 * directories. All state lives in static lists that each scan clears and refills.
 */
package com.vmware.admin.ui.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.helpers.DefaultValidationEventHandler;
import javax.xml.stream.XMLInputFactory;

public class NavigationUtil {
	private static final String NAVIGATION_DESCRIPTOR_DEFAULT = "navigation.xml";
	/**
	 * Merged result with one entry per group name, compared case-insensitively; rebuilt by every
	 * registerComponents call.
	 */
	private static List <NavItem> navList = new ArrayList <NavItem>();
	/**
	 * Every descriptor parsed in the last scan, with any named "core" moved to the front.
	 */
	private static List<Navigation> registeredNav = new ArrayList<Navigation>();
	private static Object navLock = new Object();
	private static Logger logger = Logger.getLogger(NavigationUtil.class.toString());


	/**
	 * Adds the URL to the system class loader unless an equal URL string, ignoring case, is
	 * already listed there. The loader's protected addURL is called through reflection, and any
	 * failure is reported as IOException.
	 */
	public static void addURL(URL inURL) throws IOException {
		URLClassLoader sysLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		
		if (WebAppClassLoader.isURLInLoader(sysLoader, inURL)) {
			return;
		}

		try {
			Method method = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });
			method.setAccessible(true);
			method.invoke(sysLoader, new Object[] {inURL});
		} catch (Throwable t) {
			throw new IOException("Error, could not add URL to system classloader");
		}
	}
	
	/**
	 * The second parameter is not read; the directories come from HorizonSupport. A missing file
	 * name falls back to navigation.xml. Putting "core" first lets its items claim group names
	 * before other descriptors do. In the merge, the first item of a group is kept, and later
	 * items with the same group, including items from the same descriptor, only add copies of
	 * their actions to it. Every navItem needs a group element, since its name is read without a
	 * null check.
	 */
	public static void registerComponents(String navigationFilename, File inRootFolder) {
        HorizonSupport support = new HorizonSupport();
		navList.clear();
		
		File configFolder = support.getConfigFolder();
		List<String> subItemList = support.getConfigItems();
		registeredNav.clear();
		
		navigationFilename = (navigationFilename == null) ? NAVIGATION_DESCRIPTOR_DEFAULT : navigationFilename;
		
		for (String filename : subItemList) {
			File file = new File(configFolder, filename);
			
			if (file.isDirectory()) {
				File descriptorFile = new File(file, navigationFilename);
				
				if (descriptorFile.exists()) {
					// A read or parse failure skips that descriptor and is logged.
					try (InputStream xmlFile = new FileInputStream(descriptorFile)) {
						if (xmlFile != null) {
							JAXBContext navContext = JAXBContext.newInstance(Navigation.class); 
							Unmarshaller navUnmarshaller = navContext.createUnmarshaller();
							ValidationEventHandler handler = new DefaultValidationEventHandler();
							navUnmarshaller.setEventHandler(handler);
							
							// Parse without DTDs or external entities
							XMLInputFactory inputFactory = XMLInputFactory.newInstance();
							inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
							inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
							Navigation navigationObject = (Navigation) navUnmarshaller.unmarshal(inputFactory.createXMLStreamReader(xmlFile));
							
							if ("core".equalsIgnoreCase(navigationObject.getName())) {
								registeredNav.add(0, navigationObject);
							}
							else {
								registeredNav.add(navigationObject);
							}	
						}		
					}
					catch (Exception e) {
						logger.warning("Could not read " + descriptorFile + ": " + e);
					}
				}
			}
		}
		
		for (Navigation aNavComponent : registeredNav) {
			for (NavItem aNavItem : aNavComponent.getNavItems()) {
				String groupName = aNavItem.getGroup().getName();
				NavItem itemFound = findNavByGroup(groupName);
				
				if (itemFound == null) {
					navList.add(aNavItem);
				}
				else {
					List<Action> actions = aNavItem.getActions();
					
					if (actions != null) {
						for (Action action : actions) {
							Action theAction = new Action();
							theAction.setTitle(action.getTitle());
							theAction.setLink(action.getLink());
							theAction.setCapabilities(action.getCapabilities());
							itemFound.addAction(theAction);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first merged item whose group name matches ignoring case, or null if none
	 * matches.
	 */
	private static NavItem findNavByGroup(String inGroupName) {
		NavItem aNavItem = null;
		
		for (NavItem navItem : navList) {
			if (navItem.getGroup().getName().equalsIgnoreCase(inGroupName)) {
				aNavItem = navItem;
				break;
			}
		}
		
		return(aNavItem);
	}

	
	/**
	 * Looks only at the last scan's results, so before any scan it returns false.
	 */
	public static boolean isNavRegistered(String inID) {
		for (Navigation aNavComponent : registeredNav) {
			if (aNavComponent.getName().equalsIgnoreCase(inID)) {
				return(true);
			}
		}
		
		return(false);
	}
	
	/**
	 * Returns the first match ignoring case, or null; because "core" is kept first, it wins over
	 * any later descriptor that has the same name.
	 */
	public static Navigation getNavByID(String inID) {
		for (Navigation aNavComponent : registeredNav) {
			if (aNavComponent.getName().equalsIgnoreCase(inID)) {
				return(aNavComponent);
			}
		}
		
		return(null);
	}

	public static List <NavItem> getNavigationItems() {
		// The descriptors are rescanned from disk on each call, one call at a time, and a copy is
		// returned so that a later call's rebuild can't change it while it is read.
        synchronized (navLock) {
            registerComponents(null, HorizonSupport.ROOT_FOLDER);
            if (navList == null) {
            	navList = new ArrayList <NavItem>();
            }
            return(new ArrayList <NavItem>(navList));
        }
	}
}
