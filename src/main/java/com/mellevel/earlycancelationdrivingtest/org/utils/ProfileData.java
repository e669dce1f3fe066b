/*
 * Wraps a private SharedPreferences file named ProfileData and gives typed getters and setters for
 * the signed-in user's details. Each setter writes one key through a single shared Editor and
 * commits synchronously, so the value is on disk before the call returns. Each getter reads its
 * key and, when the key is absent, falls back to the matching field. That fallback is null for
 * date, center, username, password, token, userData, refrence, deviceId and license, an empty
 * string for the name, email and contact fields, and false for session.
 */
package com.mellevel.earlycancelationdrivingtest.org.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ProfileData {
    Context ctx;
    SharedPreferences prefs;
    /**
     * Created once in the constructor and reused by every setter; a put on it stays pending until
     * a commit.
     */
    SharedPreferences.Editor editor;
    /**
     * These fields are the defaults for their four getters. Their setters also update the field,
     * but the stored key wins while it exists.
     */
    String fname = "",lname= "",email = "",contact = "";
    boolean session = false;
    String date,center,username,password,token,userData,refrence,deviceId,license;
    public ProfileData(Context ctx)
    {
        this.ctx = ctx;
        this.prefs = ctx.getSharedPreferences("ProfileData", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }
    /**
     * Removes every key in this file with a synchronous commit, after which each getter returns
     * its field value until the key is set again.
     */
    public void DeletePref()
    {
        editor.clear().commit();
    }
    public String getLicense()
    {
        return this.prefs.getString("license",license);
    }
    public void setLicense(String license)
    {
        this.editor.putString("license",license);
        this.editor.commit();
    }
    public String getRefrence()
    {
        return this.prefs.getString("refrence",refrence);
    }
    public void setRefrence(String refrence)
    {
        this.editor.putString("refrence",refrence);
        this.editor.commit();
    }
    public boolean getSession()
    {
        return this.prefs.getBoolean("session",session);
    }
    public void setSession(boolean session)
    {
        this.editor.putBoolean("session",session);
        this.editor.commit();
    }
    public String getUserData()
    {
        return this.prefs.getString("userData",userData);
    }
    public void setUserData(String userData)
    {
        this.editor.putString("userData",userData);
        this.editor.commit();
    }
    public String getToken()
    {
        return this.prefs.getString("token",token);
    }
    public void setToken(String token)
    {
        this.editor.putString("token",token);
        this.editor.commit();
    }
    public String getDate()
    {
        return this.prefs.getString("date",date);
    }
    public void setDate(String date)
    {
        this.editor.putString("date",date);
        this.editor.commit();
    }
    public String getCenter()
    {
        return this.prefs.getString("center",center);
    }
    public void setCenter(String center)
    {
        this.editor.putString("center",center);
        this.editor.commit();
    }
    public String getUsername()
    {
        return this.prefs.getString("username",username);
    }
    public void setUsername(String username)
    {
        this.editor.putString("username",username);
        this.editor.commit();
    }
    public String getPassword()
    {
        return this.prefs.getString("password",password);
    }
    public void setPassword(String password)
    {
        this.editor.putString("password",password);
        this.editor.commit();
    }

    public String getDeviceId() {
        // Stored under the key "device", not "deviceId".
        return this.prefs.getString("device", deviceId);
    }

    public void setDeviceId(String deviceId) {

        this.editor.putString("device", deviceId).commit();
    }

    public String getFname() {
        return this.prefs.getString("fname", fname);
    }

    public void setFname(String fname) {
        // Keeping the field in step means getFname on this instance still returns the name after
        // DeletePref has cleared the stored key.
        this.fname = fname;
        this.editor.putString("fname", fname).commit();
    }
    public String getLname() {
        return this.prefs.getString("lname", lname);
    }

    public void setLname(String lname) {
        this.lname = lname;
        this.editor.putString("lname", lname).commit();
    }
    public String getEmail() {
        return this.prefs.getString("email", email);
    }

    public void setEmail(String email) {
        this.email = email;
        this.editor.putString("email", email).commit();
    }
    public String getContact() {
        return this.prefs.getString("contact", contact);
    }

    public void setContact(String contact) {
        this.contact = contact;
        this.editor.putString("contact", contact).commit();
    }
}
