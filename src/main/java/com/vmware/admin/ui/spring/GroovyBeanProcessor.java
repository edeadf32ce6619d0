/*
 * Registers each Groovy script matched by sourcePattern as a bean definition built on
 * GroovyScriptFactory, then rebuilds Spring MVC request mappings for the new bean so its handler
 * methods become reachable. Spring sets the bean factory, context and resource loader through the
 * Aware callbacks, and these must be in place before loadGroovy runs. loadGroovy first makes sure
 * a ScriptFactoryPostProcessor is defined and added as a live post-processor, then registers one
 * definition per script, and calls addHandler for each. addHandler reaches two non-public
 * RequestMappingHandlerMapping methods through reflective handles cached once per class.
 */
package com.vmware.admin.ui.spring;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.MethodIntrospector;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.scripting.groovy.GroovyScriptFactory;
import org.springframework.scripting.support.ScriptFactoryPostProcessor;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * @ClassName GroovyBeanProcessor
 * @Description Dynamically load Groovy beans into the Spring Context
 **/
public class GroovyBeanProcessor implements BeanFactoryAware, ApplicationContextAware, ResourceLoaderAware {

    /**
     * Caches the outcome of the definition check, so once it is true, later loadGroovy calls skip
     * both the lookup and the registration.
     */
    private boolean hasRegisterScriptFactoryPostProcessor = false;
    /**
     * A definition already present under this name counts as an existing post-processor, and no
     * second one is added.
     */
    private static final String SCRIPT_FACTORY_POST_PROCESSOR_BEAN_NAME = "org.springframework.scripting.config.scriptFactoryPostProcessor";
    private DefaultListableBeanFactory beanFactory;
    private ApplicationContext applicationContext;
    private ResourceLoader resourceLoader;
    /**
     * Kept as text and parsed to a Long only when it has non-blank text, so it must then be a
     * whole number.
     */
    private String refreshDelay;
    /**
     * Location pattern handed to the resource loader; wildcards expand only when that loader is a
     * ResourcePatternResolver.
     */
    private String sourcePattern;

    /**
     * Reflective handles shared by every instance; addHandler uses them to compute a method's
     * mapping and to re-run handler detection by bean name.
     */
    private static Method detectHandlerMethodsMethod;
    private static Method getMappingForMethodMethod;

    static {
        detectHandlerMethodsMethod = ReflectionUtils.findMethod(RequestMappingHandlerMapping.class, "detectHandlerMethods", new Class[]{Object.class});
        getMappingForMethodMethod = ReflectionUtils.findMethod(RequestMappingHandlerMapping.class, "getMappingForMethod", new Class[]{Method.class, Class.class});

        // Both lookups must succeed, because a null from findMethod makes these calls fail while
        // the class is being initialized.
        detectHandlerMethodsMethod.setAccessible(true);
        getMappingForMethodMethod.setAccessible(true);
    }

    @Override
    public void setApplicationContext(ApplicationContext inApplicationContext) throws BeansException {
        this.applicationContext = inApplicationContext;
    }

    @Override
    public void setBeanFactory(BeanFactory inBeanFactory) throws BeansException {
        // The cast requires a DefaultListableBeanFactory, because registerBeanDefinition and
        // addBeanPostProcessor are called on it; any other factory type throws ClassCastException
        // here.
        this.beanFactory = (DefaultListableBeanFactory)inBeanFactory;
    }

    @Override
    public void setResourceLoader(ResourceLoader inResourceLoader) {
        this.resourceLoader = inResourceLoader;
    }

    public String getRefreshDelay() {
        return this.refreshDelay;
    }

    public void setRefreshDelay(String inRefreshDelay) {
        this.refreshDelay = inRefreshDelay;
    }

    public String getSourcePattern() {
        return this.sourcePattern;
    }

    public void setSourcePattern(String inSourcePattern) {
        this.sourcePattern = inSourcePattern;
    }

    /**
     * Each script URL becomes the bean name, so a repeat call registers the same names again and
     * relies on the factory allowing definition overriding. Any IOException from resolving
     * resources or URLs is rethrown unchecked, which stops the loop at that script.
     */
    public void loadGroovy() {
        //register scriptFactoryPostProcessor if necessary
        registerScriptFactoryPostProcessorIfNecessary();
        try {
            Resource[] resources = getResources(this.resourceLoader, this.sourcePattern);
            for (Resource scriptResource : resources) {
                // Create a standard bean definition
                GenericBeanDefinition bd = new GenericBeanDefinition();
                // Set the Bean class to be the GroovyScriptFactory
                bd.setBeanClassName(GroovyScriptFactory.class.getName());

                // Indicate the language type
                bd.setAttribute(ScriptFactoryPostProcessor.LANGUAGE_ATTRIBUTE, "groovy");

                // Tell the postProcessor to use CGLIB proxies so our upstream classes don't have
                // to implement any interfaces
                bd.setAttribute(ScriptFactoryPostProcessor.PROXY_TARGET_CLASS_ATTRIBUTE, true);

                // if a refreshDelay is specified, set that as well
                if (StringUtils.hasText(this.refreshDelay)) {
                    // A value such as "5000" becomes 5000L; non-numeric text throws
                    // NumberFormatException and stops the whole load.
                    bd.setAttribute(ScriptFactoryPostProcessor.REFRESH_CHECK_DELAY_ATTRIBUTE,
                        new Long(this.refreshDelay));
                }

                // Set the Bean constructor to be the URL of the script file
                ConstructorArgumentValues cav = bd.getConstructorArgumentValues();
                // The same URL string serves as the script locator passed to GroovyScriptFactory
                // and as the bean name used by addHandler.
                String scriptLocation = scriptResource.getURL().toString();
                cav.addIndexedArgumentValue(0, scriptLocation);

                // register our bean definition in the registry
                this.beanFactory.registerBeanDefinition(scriptLocation, bd);
                // add the controller to request mapping
                addHandler(scriptLocation);
            }
        }catch(IOException x){
            throw new RuntimeException(x);
        }
    }

    /**
     * A pattern resolver may return zero or many matches; a plain loader always yields exactly one
     * handle, whether or not the resource exists.
     */
    private Resource[] getResources(ResourceLoader resourceLoader, String pattern) throws IOException {
        if (resourceLoader instanceof ResourcePatternResolver) {
            ResourcePatternResolver resolver = (ResourcePatternResolver)resourceLoader;
            return resolver.getResources(pattern);
        }
        return new Resource[]{resourceLoader.getResource(pattern)};
    }

    /**
     * getType works out the script's class before the bean is created, and getUserClass unwraps a
     * CGLIB subclass so the mapping annotations on the script class are seen. Methods that already
     * have a mapping are unregistered first, so that re-detection does not collide with mappings
     * left from an earlier load of the same script. detectHandlerMethods then looks the bean up by
     * name and registers its current mappings.
     */
    private void addHandler(String controllerBeanName){
        RequestMappingHandlerMapping requestMappingHandlerMapping = requestMappingHandlerMapping();

        final Class<?> userType = ClassUtils.getUserClass(beanFactory.getType(controllerBeanName));

        // TODO this is a lot of reflection, try creating some cache.
        Set<Method> methods = MethodIntrospector.selectMethods(userType, new ReflectionUtils.MethodFilter() {
            public boolean matches(Method method) {
                if (ReflectionUtils.invokeMethod(getMappingForMethodMethod, requestMappingHandlerMapping, new Object[]{ method, userType }) != null) {
                    return true;
                }else {
                    return false;
                }
            }
        });

        for (Method method: methods) {
            // The mapping is computed again here because the filter only returns methods, and
            // unregisterMapping needs a RequestMappingInfo equal to the one that was registered.
            RequestMappingInfo mapping = (RequestMappingInfo) ReflectionUtils.invokeMethod(getMappingForMethodMethod, requestMappingHandlerMapping, new Object[]{ method, userType });
            requestMappingHandlerMapping.unregisterMapping(mapping);
        }

        ReflectionUtils.invokeMethod(detectHandlerMethodsMethod, requestMappingHandlerMapping, new Object[]{controllerBeanName});
    }

    /**
     * Any lookup failure, whether no mapping bean or more than one, is reported as the same
     * IllegalArgumentException.
     */
    private RequestMappingHandlerMapping requestMappingHandlerMapping() {
        RequestMappingHandlerMapping mappingBean;
        try {
            mappingBean = beanFactory.getBean(RequestMappingHandlerMapping.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("BeanRegistry must have a RequestMappingHandlerMapping");
        }
        return mappingBean;
    }

    /*
     * Registers a ScriptFactoryPostProcessor with the bean factory unless one is already defined.
     */
    private void registerScriptFactoryPostProcessorIfNecessary() {
        if(!this.hasRegisterScriptFactoryPostProcessor) {
            this.hasRegisterScriptFactoryPostProcessor = beanFactory.containsBeanDefinition(SCRIPT_FACTORY_POST_PROCESSOR_BEAN_NAME);
            if(!this.hasRegisterScriptFactoryPostProcessor) {
                BeanDefinition beanDefinition = new RootBeanDefinition(ScriptFactoryPostProcessor.class);
                beanFactory.registerBeanDefinition(SCRIPT_FACTORY_POST_PROCESSOR_BEAN_NAME, beanDefinition);
                // Instantiating the post-processor and adding it directly makes it act on beans
                // created from now on, including the type prediction that addHandler's getType
                // call depends on.
                beanFactory.addBeanPostProcessor(beanFactory.getBean(ScriptFactoryPostProcessor.class));
            }
        }
    }
}
