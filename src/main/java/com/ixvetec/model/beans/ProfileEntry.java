package com.ixvetec.model.beans;

import java.io.Serializable;

/**
 * A row of the about list: a category heading or one of its fields.
 */
public interface ProfileEntry extends Serializable {

	boolean isCategory();
}
