package as.asac.newsletter.model.impl;

/**
 * The extended model implementation for the Mailing service.
 *
 * <p>
 * Helper methods and all application logic should be put in this class. Whenever methods are added, rerun ServiceBuilder to copy their definitions into the {@link as.asac.newsletter.model.Mailing} interface.
 * </p>
 *
 * @generated
 */
public class MailingImpl extends MailingBaseImpl {

	/**
	 * Never reference this class directly. Always use {@link as.asac.newsletter.model.Mailing} to access the mailing model.
	 */
	public MailingImpl() {
	}

}
