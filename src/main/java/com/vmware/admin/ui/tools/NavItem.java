/*
 * JAXB-mapped navigation entry holding one group, an optional capabilities attribute, and an
 * actions list wrapped in an actions element.
 */
package com.vmware.admin.ui.tools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="navItem")
public class NavItem {
	private Group group;
	/**
	 * Stays null until setActions or addAction is called, so getActions can return null.
	 */
	private List <Action> actions = null;
	private String capabilities = null;
	

	@XmlElement(name="group")
	public Group getGroup() {
		return(group);
	}
	
	public void setGroup(Group aGroup) {
		this.group = aGroup;
	}

	@XmlElementWrapper(name="actions")
	@XmlElement(name="action")
	public List <Action> getActions() {
		return(this.actions);
	}
	
	public void setActions(List <Action> inItems) {
		this.actions = inItems;
	}
	
	/**
	 * Creates the list on first use, so merged actions can be appended to an item that had none.
	 */
	public void addAction(Action anAction) {
		if (this.actions == null) {
			this.actions = new ArrayList <Action>();
		}
		this.actions.add(anAction);
	}

    @XmlAttribute(name="capabilities")
    public String getCapabilities() {
        return(capabilities);
    }

    public void setCapabilities(String aCapability) {
        this.capabilities = aCapability;
    }

}
