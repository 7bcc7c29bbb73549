/*
 * Contract for components that configure themselves from a JDOM element and report success.
 */
package com.talrivex.agent.common;

import org.jdom.Element;

public interface NMBaseInterface {

  public abstract boolean initConfig(Element parameter);

}
