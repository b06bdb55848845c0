package com.alsavo.commons.interfaces;

import com.alsavo.commons.config.DDModule;

/** Replacement of the app framework (stubs/): what a module's host activity answers. */
public interface DDHomeEvent {
    void moduleLeftClick();

    void moduleRightClick();

    void switchModule(DDModule module);
}
