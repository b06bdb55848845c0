package com.alsavo.ui.utils;

import android.view.View;

import com.alsavo.ui.R;

import java.lang.reflect.Field;

/** Replacement of the app framework (stubs/): fills the @InjectByName fields of a holder. */
public class Injection {

    public static void init2(Object holder, View view) {
        for (Class<?> type = holder.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(InjectByName.class)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(holder, view.findViewById(R.id.class.getField(field.getName()).getInt(null)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("No view for " + field.getName(), e);
                }
            }
        }
    }
}
