package net.cytenix.alphacomm.network.dto;

/**
 * Answer to a registration: the account that was created. It does not sign the user in.
 */
public class RegistrationInfo {

    private String mUsername;
}
