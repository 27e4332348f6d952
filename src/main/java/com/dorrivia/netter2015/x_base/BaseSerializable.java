package com.dorrivia.netter2015.x_base;

import java.io.Serializable;

/**
 * Base of the holders and responses passed in Bundles, Intents and internal files.
 */
public class BaseSerializable implements Serializable {

    private static final long serialVersionUID = 1L;

    public BaseSerializable() {
    }
}
