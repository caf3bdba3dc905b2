/*
 * The signed-in user's profile and session: email, password, name, role, contact number, avatar,
 * client list, login time and auth token, each with a getter and a setter. populate turns a JSON
 * string into a UserInfo by calling the inherited two-argument populate with UserInfo.class as the
 * target. toString leaves out the password, contact number, avatar and token, and reports the
 * clients only as a count.
 */
package com.norveno.epmaas_androidapp.models.Data;

import java.util.ArrayList;

public class UserInfo extends BaseDataModel {

    private String email;
    private String password;
    private String name;
    private int role;
    private String contactNumber;
    private String avatar;
    /**
     * A null list is allowed here: toString treats it as zero clients.
     */
    private ArrayList<ClientInfo> clients;
    private long loginTime;
    private String authToken;

    public static Object populate(String jsonString) {
        // The declared return type is Object, so callers cast the result to UserInfo; the parsing
        // itself happens in BaseDataModel.
        return populate(jsonString, UserInfo.class);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ArrayList<ClientInfo> getClients() {
        return clients;
    }

    public void setClients(ArrayList<ClientInfo> clients) {
        this.clients = clients;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String toString() {
        // A null client list prints as 0, so toString does not throw for a user without clients.
        return "UserInfo { email : " + email + ", name : " + name + ", role : " + role
                + ", clients : " + (clients == null ? 0 : clients.size()) + ", loginTime : " + loginTime + " }";
    }
}
