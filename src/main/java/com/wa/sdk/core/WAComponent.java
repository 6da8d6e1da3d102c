package com.wa.sdk.core;

/**
 * One registered component: platform, module and the name of the class that serves them.
 */
public class WAComponent {

    private final String plaf;
    private final String module;
    private final String value;

    WAComponent(String plaf, String module, String value) {
        this.plaf = plaf;
        this.module = module;
        this.value = value;
    }

    public String getPlaf() {
        return plaf;
    }

    public String getModule() {
        return module;
    }

    /** Fully qualified class name of the component. */
    public String getValue() {
        return value;
    }
}
