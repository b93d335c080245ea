/*
 * Marker type for a logged-in user that declares nothing beyond Serializable.
 */
package com.beltavia.sso.common;

import java.io.Serializable;

public interface UserInfo extends Serializable{

	
}
