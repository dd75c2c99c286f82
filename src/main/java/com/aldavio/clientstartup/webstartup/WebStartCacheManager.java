/*
 * Removes jars from the Java Web Start cache using JNLP services looked up once, when the single
 * instance is created. getWebStartCachedResources derives a URL prefix from the application
 * codebase and asks DownloadService2 for the cached jars under it. clearWebStartCache removes each
 * given resource through DownloadService when it is cached. A service whose lookup failed stays
 * null, and the methods that need it then throw.
 */
package com.aldavio.clientstartup.webstartup;

import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.DownloadService;
import javax.jnlp.DownloadService2;
import javax.jnlp.DownloadService2.ResourceSpec;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

public class WebStartCacheManager {
    
    private static WebStartCacheManager singleton;
    
    /**
     * Each service field is set only in the constructor and may stay null.
     */
    private BasicService basicService;
    private DownloadService downloadService;
    private DownloadService2 helperService;

    private WebStartCacheManager()
    {
        initJnlpServices();
    }
    
    /**
     * Synchronized, so concurrent first calls share one instance and one set of lookups.
     */
    public static synchronized WebStartCacheManager getInstance()
    {
        if (singleton == null)
        {
            singleton = new WebStartCacheManager();
        }
        return singleton;
    }
    
    
    public void clearWebStartCache() throws Throwable
    {
        // A null result, from an unusable codebase, falls into the empty case below and just logs.
        ResourceSpec[] cachedResources = getWebStartCachedResources();
        clearWebStartCache(cachedResources);
    }
    
    
    public void clearWebStartCache(ResourceSpec[] resourcesToRemove) throws Throwable
    {
        // Null or empty input returns before services are checked, so it never throws.
        if (resourcesToRemove == null
                || resourcesToRemove.length == 0)
        {
            System.out.println("No resources available to remove.");
            return;
        }
        
        System.out.println("Attempting to remove resources count(" + resourcesToRemove.length + ").");
        if (downloadService != null)
        {
            for (ResourceSpec rs : resourcesToRemove)
            {
                URL url = new URL(rs.getUrl());
                // A null version asks about the unversioned resource; uncached URLs are skipped.
                boolean cached = downloadService.isResourceCached(url, null);
                if (cached)
                {
                    downloadService.removeResource(url, null);
                    System.out.println("Resource removed : " + rs.getUrl());
                }
            }
        }
        else
        {
            throw new Exception("Could not clear WebStart cache as required JNLP services are not available.");
        }
    }

    
    public ResourceSpec[] getWebStartCachedResources() throws Throwable
    {
        // Both services are required; DownloadService alone is not enough here.
        if (basicService == null || helperService == null)
        {
            throw new Exception("Could not access WebStart cache as required JNLP services are not available.");
        }
        
        String codeBaseUrl = getWebStartCodeBaseUrl(basicService);
        if (codeBaseUrl == null || codeBaseUrl.trim().length() == 0) 
        {
            System.out.println("Webstart Cache can not be accessed with BLANK/Invalid base URL.");
            return null;
        }
        
        System.out.println("Accessing WebStart cache with base URL '" + codeBaseUrl + "'.");
        // The spec's URL acts as a pattern, so the trailing ".*" matches every jar whose URL
        // starts with the prefix.
        ResourceSpec spec = new ResourceSpec(codeBaseUrl + ".*", null, DownloadService2.JAR);
        return helperService.getCachedResources(spec);
    }
    
    private void initJnlpServices()
    {
        try 
        {
            // A lookup that throws skips the later assignments, so those services stay null; the
            // exception is only logged.
            basicService = (BasicService) getJNLPService("javax.jnlp.BasicService");
            downloadService = (DownloadService) getJNLPService("javax.jnlp.DownloadService");
            helperService = (DownloadService2) getJNLPService("javax.jnlp.DownloadService2");
            
            if (basicService == null || downloadService == null || helperService == null)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Following JNLP services found NULL/Invalid [");
                sb.append(basicService == null ? "BasicService, " : "");
                sb.append(downloadService == null? "DownloadService, " : "");
                // The message lists only the services that are null.
                sb.append(helperService == null? "DownloadService2]." : "].");
                System.out.println(sb.toString());
            }
            else
            {
                System.out.println("JNLP services initialized successfully.");
            }
        } catch (Throwable e) 
        {
            System.out.println("Error occured while initializing jnlp services : " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    private Object getJNLPService(String serviceName) throws UnavailableServiceException 
    {
        return ServiceManager.lookup(serviceName);
    }
    
    private String getWebStartCodeBaseUrl(BasicService basicService)
    {
        URL baseURL = basicService.getCodeBase();
        String urlString = baseURL.toString();
        int index = -1;
        String path = baseURL.getPath();
        if (path == null || path.trim().length() == 0)
        {
            System.out.println("Could not parse Base URL '" + urlString + "' with context path '" + path + "'.");
            return null;
        }
        
        // lastIndexOf finds the path at the end of the URL even if the same text also occurs
        // earlier in it.
        index = urlString.lastIndexOf(path);
        if (index == -1)
        {
            System.out.println("Could not find context path '" + path + "' in Base URL '" + urlString + "'.");
            return null;
        }
        
        return urlString.substring(0, index + 1);
    }
}
