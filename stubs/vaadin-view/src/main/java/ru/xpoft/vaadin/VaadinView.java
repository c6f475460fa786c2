package ru.xpoft.vaadin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the annotation of spring-vaadin-integration (not served by any registry): it names
 * the Vaadin view that a Spring bean stands for. The main UI reads it to build its navigator.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface VaadinView {

	String value();
}
