/*
 * Checks the comma-separated line that ResourceDescriptor writes for conf/resourcecache.txt: a
 * URL, a path, two numbers and an optional extract path. The line is read back through the
 * one-argument constructor. equals and hashCode take every field into account, including whether
 * an extract path is present, so any change marks a resource for download again.
 */
package com.aldavio.clientstartup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The cached form of a resource in conf/resourcecache.txt, and the comparison that decides what
 * is downloaded again.
 */
public class ResourceDescriptorTest {

    @Test
    void cachedLineReadsBackAsTheSameResource() {
        ResourceDescriptor plain = new ResourceDescriptor("http://h/a.jar", "/root/a.jar", 10, 5);
        ResourceDescriptor natives = new ResourceDescriptor("http://h/n.jar", "/root/n.jar", 10, 5, "/root/bin");
        // Without an extract path the line has four fields; with one it has five.
        assertEquals("http://h/a.jar,/root/a.jar,10,5", plain.toString());
        assertEquals("http://h/n.jar,/root/n.jar,10,5,/root/bin", natives.toString());

        ResourceDescriptor read = new ResourceDescriptor(natives.toString());
        assertEquals(natives, read);
        assertEquals(natives.hashCode(), read.hashCode());
        assertEquals("/root/bin", read.getExtractPath());
        // A four-field line reads back with a null extract path.
        assertNull(new ResourceDescriptor(plain.toString()).getExtractPath());
    }

    @Test
    void anyChangedFieldMakesADifferentResource() {
        ResourceDescriptor cached = new ResourceDescriptor("http://h/a.jar", "/root/a.jar", 10, 5);
        assertEquals(cached, new ResourceDescriptor("http://h/a.jar", "/root/a.jar", 10, 5));
        assertNotEquals(cached, new ResourceDescriptor("http://h/a.jar", "/root/a.jar", 11, 5));
        assertNotEquals(cached, new ResourceDescriptor("http://h/a.jar", "/root/a.jar", 10, 6));
        assertNotEquals(cached, new ResourceDescriptor("http://h/a.jar", "/root/b.jar", 10, 5));
        // Comparing in both directions shows that an extract path on either side alone makes the
        // two unequal.
        assertNotEquals(cached, new ResourceDescriptor("http://h/a.jar", "/root/a.jar", 10, 5, "/root/bin"));
        assertNotEquals(new ResourceDescriptor("http://h/a.jar", "/root/a.jar", 10, 5, "/root/bin"), cached);
    }
}
