package com.vmware.admin.ui.tools;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

// Action POJO
//		link - the target ID in the tab component collection
//		capabilities - the permissions used to restrict what action is visible
//

//	<action
//		title="$ui-data.servicePools"
//		link="ServicePools"
//		capabilities="features.Pod.Pane.ServicePools" />


@XmlRootElement(name="action")
public class Action {
	private String title = "";
	private String link = "";
	/**
	 * Null when the attribute is absent, while title and link default to empty strings, so
	 * capability checks must handle null.
	 */
	private String capabilities = null;



	@XmlAttribute(name="title")
	public String getTitle() {
		return(title);
	}
	
	public void setTitle(String aTitle) {
		this.title = aTitle;
	}
	
	@XmlAttribute(name="link")
	public String getLink() {
		return(link);
	}
	
	public void setLink(String inLink) {
		this.link = inLink;
	}

    @XmlAttribute(name="capabilities")
    public String getCapabilities() {
        return(capabilities);
    }

    public void setCapabilities(String inCapabilities) {
        this.capabilities = inCapabilities;
    }
}
