/*
 * Builds the root Spring context. It scans the fwa package for beans and reads fwa.properties as
 * UTF-8 for the ${...} placeholders. It enables injection into @Configurable objects created with
 * new, and declares the message source the screens take their labels from.
 */
package fr.melveto.fwa.config;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.aspectj.EnableSpringConfigured;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Configuration racine de l'application, chargee par le ContextLoaderListener de web.xml.
 * EnableSpringConfigured injecte les fenetres @Configurable.
 */
@Configuration
@ComponentScan("fr.melveto.fwa")
@EnableSpringConfigured
@PropertySource(value = "classpath:fwa.properties", encoding = "UTF-8")
public class RootConfig {

    /**
     * The bean name comes from the method name, and the application context looks for a bean named
     * messageSource when answering its own getMessage calls.
     */
    @Bean
    public MessageSource messageSource() {

        final ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
        // Bundles are looked up as messages*.properties on the classpath, and UTF-8 is used to
        // read them.
        messageSource.setBasename("messages");
        messageSource.setDefaultEncoding("UTF-8");

        return messageSource;
    }
}
