/*
 * Describes one downloadable resource by URL, local path, size, last-modified time and an optional
 * extract path, and converts it to and from a comma-joined text line. The line is built once by
 * initString at the end of each constructor, then returned by toString and used for hashCode.
 */
package com.aldavio.clientstartup;

import java.io.Serializable;

public class ResourceDescriptor implements Serializable {
        private static final long serialVersionUID = 0;
        private String url;
        private String path;
        private String extractPath;
        private long size;
        private long lastModified;
        /**
         * Cached comma-joined form, built only once. For example, url "u", path "p", size 10, time
         * 20 and no extract path give "u,p,10,20".
         */
        private String string;

        public ResourceDescriptor(String url, String path, long size, long lastModified) {
            this.url = url;
            this.path = path;
            this.size = size;
            this.lastModified = lastModified;
            this.initString();
        }

        public ResourceDescriptor(String url, String path, long size, long lastModified, String extractPath) {
            this.url = url;
            this.path = path;
            this.size = size;
            this.lastModified = lastModified;
            this.extractPath = extractPath;
            this.initString();
        }

        /**
         * Parses the toString form and needs at least four comma-separated tokens, otherwise an
         * index exception is thrown; a non-numeric size or time throws NumberFormatException. The
         * extract path is read only when there are exactly five tokens.
         */
        public ResourceDescriptor(String resourceDescriptor) {
            String[] tokens = resourceDescriptor.split(",");
            this.url = tokens[0];
            this.path = tokens[1];
            this.size = Long.parseLong(tokens[2]);
            this.lastModified = Long.parseLong(tokens[3]);
            if (tokens.length == 5) {
                this.extractPath = tokens[4];
            }

            this.initString();
        }

        public String getURL() {
            return this.url;
        }

        public String getPath() {
            return this.path;
        }

        public long getSize() {
            return this.size;
        }

        public long getLastModified() {
            return this.lastModified;
        }

        public String getExtractPath() {
            return this.extractPath;
        }

        /**
         * Compares all four base fields, and also the extract path whenever this object has one,
         * so an object without an extract path never equals one that has one.
         */
        public boolean equals(Object obj) {
            ResourceDescriptor resourceDescriptor = (ResourceDescriptor) obj;
            if (this.extractPath == null && resourceDescriptor.getExtractPath() != null) {
                return false;
            } else if (this.extractPath != null) {
                return this.url.equals(resourceDescriptor.getURL()) && this.path.equals(resourceDescriptor.getPath()) && this.size == resourceDescriptor.getSize() && this.lastModified == resourceDescriptor.getLastModified() && this.extractPath.equals(resourceDescriptor.getExtractPath());
            } else {
                return this.url.equals(resourceDescriptor.getURL()) && this.path.equals(resourceDescriptor.getPath()) && this.size == resourceDescriptor.getSize() && this.lastModified == resourceDescriptor.getLastModified();
            }
        }

        /**
         * Hashes the cached text, so descriptors with the same field values get the same hash.
         */
        public int hashCode() {
            return this.string.hashCode();
        }

        public String toString() {
            return this.string;
        }

        private void initString() {
            if (this.string == null) {
                // The extract path is added as a fifth token only when it is present, and the
                // string constructor relies on this to tell the two forms apart.
                if (this.extractPath == null) {
                    this.string = this.url + "," + this.path + "," + this.size + "," + this.lastModified;
                } else {
                    this.string = this.url + "," + this.path + "," + this.size + "," + this.lastModified + "," + this.extractPath;
                }
            }

        }
    }
