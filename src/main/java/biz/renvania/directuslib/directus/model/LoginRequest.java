package biz.renvania.directuslib.directus.model;

/**
 * Body of auth/login: the account's e-mail and password.
 */
public class LoginRequest {

    private String email;
    private String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
