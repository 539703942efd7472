/*
 * Holds one mission: an image URL that MissionViewHolder loads with Glide, a storage URL, an
 * accepted value and a key, each with a getter and a setter.
 */
package com.didi.nikimanager.Models;

public class Mission {
    private Long accepted;
    private String url;
    private String urlStorage;
    public String key;

    public Long getAccepted(){return accepted;}

    public String getUrl() {
        return url;
    }

    public String getUrlStorage() {
        return urlStorage;
    }

    public void setAccepted(Long accepted) {
        this.accepted = accepted;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlStorage(String urlStorage) {
        this.urlStorage = urlStorage;
    }

    public void setKey(String key){
        this.key = key;
    }

    public String getKey(){
        return key;
    }
}
