/*
 * JAXB element whose text content is the group name and whose state attribute is optional; both
 * default to empty strings.
 */
package com.vmware.admin.ui.tools;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class Group {
	private String state = "";	
	private String name = "";
	
	@XmlValue
    public String getName() {
        return(name);
    }
	
    public void setName(String aName) {
        this.name = aName;
    }
	
    @XmlAttribute(name="state")
    public String getState() {
        return(state);
    }
	
    public void setState(String aState) {
        this.state = aState;
    }
}
