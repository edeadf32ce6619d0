/*
 * JAXB root for one navigation descriptor: a name attribute and repeated navItem elements.
 */
package com.vmware.admin.ui.tools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="navigation")
public class Navigation {
	private String	name = "";
	/**
	 * Starts empty so addNavItem works at once; setNavItems can replace it with any list.
	 */
	private List <NavItem> navItems = new ArrayList <NavItem>();
	

	@XmlElement(name="navItem")
	public List <NavItem> getNavItems() {
		return(this.navItems);
	}
	
	public void setNavItems(List <NavItem> inItems) {
		this.navItems = inItems;
	}
	
	public void addNavItem(NavItem anItem) {
		this.navItems.add(anItem);
	}
	
	public void setName(String aName) {
		this.name = aName;
	}
	
	@XmlAttribute(name="name")
	public String getName() {
		return(this.name);
	}
}
