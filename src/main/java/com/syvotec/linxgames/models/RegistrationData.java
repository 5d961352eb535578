/*
 * Holds the five values a user enters to register, set once in the constructor and exposed through
 * getters only. The password field is transient, so Java serialization and Gson's default settings
 * both leave it out, while getPassword still returns it.
 */
package com.syvotec.linxgames.models;

/**
 * The fields of the registration form.
 */
public class RegistrationData {

    private String firstName;
    private String lastName;
    private String userName;
    private String emailAddress;
    private transient String password;

    public RegistrationData(String firstName, String lastName, String userName, String emailAddress, String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.userName = userName;
        this.emailAddress = emailAddress;
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPassword() {
        return password;
    }
}
