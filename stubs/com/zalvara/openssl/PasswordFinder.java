/* Stand-in for the outside Execure PasswordFinder: hands the PEM password to PEMReader. */
package com.zalvara.openssl;

public interface PasswordFinder {

	char[] getPassword();
}
