/*
 * Holds a pending registration: name, email, contact, password and the code that was sent. Being
 * Serializable, the whole object can be passed as one intent extra to the verification step.
 * Nothing here checks or compares the code, and every field is null until set.
 */
package evredor.app.jiyataxicustomer.Login;

import java.io.Serializable;

/**
 * <h1>RegisterUserModel</h1>
 * <p>
 * The registration details carried to the verification screen with the code sent.
 */
public class RegisterUserModel implements Serializable {

    private String name, email, contact, password, otp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
