/*
 * Maps page URIs to access-controlled sections; fromURI returns null for a null or unlisted URI.
 */
package com.ixleria.server.web.servlet;

import com.ixleria.core.user.User;

public enum AccessControlledSection {
INSTANCES("instances.zul");
  private String URI;
  
  AccessControlledSection(String uri) {
    URI = uri;
  }
  
  public String getURI() {
    return URI;
  }
  
  public static AccessControlledSection fromURI(String uri) {
    if (uri != null) {
      for (AccessControlledSection s : AccessControlledSection.values()) {
        if (s.getURI().equals(uri))
          return s;
      }
    }
    return null;
  }

/**
 * Grants access to every user, including null, for every section.
 */
public Boolean userCanAccess(User user) {
    return true;
  }
}
