/*
 * Contract for obtaining an OAuth2 access token, with failures reported as SQLException.
 */
package de.galvevel.jdbc.rest.auth;

import java.sql.SQLException;

public interface RestOAuth2TokenProvider
{
    String getAccessToken() throws SQLException;
}
