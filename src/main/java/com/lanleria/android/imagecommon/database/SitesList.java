/*
 * Holds parsed records as eleven parallel string lists, one per field, where index i of each
 * per-item list belongs to the i-th parsed item. Every setter appends rather than replaces, so
 * calling each setter once per item keeps the lists in step. clear() empties all the lists
 * together. The getters return the live lists, so a caller that changes them changes this object.
 */
package com.lanleria.android.imagecommon.database;

import java.util.ArrayList;

public class SitesList
    {
       
        /**
         * Filled per parentTitle element, independently of the other lists, so its length can
         * differ from theirs.
         */
        protected ArrayList<String> parentTitle = new ArrayList<String>();
        /**
         * Receives each item's element text when the element closes, while the attribute lists are
         * filled when it opens.
         */
        protected ArrayList<String> item = new ArrayList<String>();
        protected ArrayList<String> prevId = new ArrayList<String>();
        protected ArrayList<String> URL = new ArrayList<String>();
        protected ArrayList<String> imgId = new ArrayList<String>();
        protected ArrayList<String> downloadStatus = new ArrayList<String>();
        protected ArrayList<String> title = new ArrayList<String>();
        protected ArrayList<String> isFree = new ArrayList<String>();
        protected ArrayList<String> fromDatabaseVersion = new ArrayList<String>();
        protected ArrayList<String> priority = new ArrayList<String>();
        protected ArrayList<String> isUpdated = new ArrayList<String>();
       
        /**
         * Empties every list so the object can be reused for a new parse; returns true
         * unconditionally.
         */
        public boolean clear()
        {
               parentTitle.clear();
               item.clear();
               prevId.clear();
               URL.clear();
               imgId.clear();
               downloadStatus.clear();
               title.clear();
               isFree.clear();
               fromDatabaseVersion.clear();
               priority.clear();
               isUpdated.clear();
               return true;
        }
        public  ArrayList<String> getParentTitle() {
               return parentTitle;
        }
        /**
         * Appends despite the set prefix: setParentTitle("a") followed by setParentTitle("b")
         * leaves [a, b].
         */
        public void setParentTitle(String parentTitle) {
               this.parentTitle.add(parentTitle);
        }
        public  ArrayList<String> getItem() {
               return item;
        }
        public void setItem(String item) {
               this.item.add(item);
        }
        public  ArrayList<String> getPrevId() {
               return prevId;
        }
        /**
         * A null argument is stored as an entry like any other value, which keeps the parallel
         * lists the same length.
         */
        public void setPrevId(String prevId) {
               this.prevId.add(prevId);
        }
       
        public  ArrayList<String> getIsFree() {
               return isFree;
        }
        public void setIsFree(String isFree) {
               this.isFree.add(isFree);
        }
       
        public ArrayList<String> getFromDatabaseVersion() {
               return fromDatabaseVersion;
        }
        public void setFromDatabaseVersion(String fromDatabaseVersion) {
               this.fromDatabaseVersion.add(fromDatabaseVersion);
        }
       
       
        public ArrayList<String> getURL() {
               return URL;
        }
        public void setURL(String URL) {
               this.URL.add(URL);
        }
       
        public ArrayList<String> getImgId() {
               return imgId;
        }
        public void setImgId(String imgId) {
               this.imgId.add(imgId);
        }
       
       public  ArrayList<String> getDownloadStatus() {
               return downloadStatus;
        }
        public void setDownloadStatus(String downloadStatus) {
               this.downloadStatus.add(downloadStatus);
        }
       
       
        public  ArrayList<String> getTitle() {
               return title;
        }
        public void setTitle(String title) {
               this.title.add(title);
        }
       
        public ArrayList<String> getPriority() {
               return priority;
        }
        public void setPriority(String priority) {
               this.priority.add(priority);
        }
       
        public ArrayList<String> getIsUpdated() {
               return isUpdated;
        }
        public void setIsUpdated(String isUpdated) {
               this.isUpdated.add(isUpdated);
        }
       
       
        }
