package as.asac.newsletter.model.impl;

/**
 * The extended model implementation for the MailingLog service.
 *
 * <p>
 * Helper methods and all application logic should be put in this class. Whenever methods are added, rerun ServiceBuilder to copy their definitions into the {@link as.asac.newsletter.model.MailingLog} interface.
 * </p>
 *
 * @generated
 */
public class MailingLogImpl extends MailingLogBaseImpl {

	/**
	 * Never reference this class directly. Always use {@link as.asac.newsletter.model.MailingLog} to access the mailing log model.
	 */
	public MailingLogImpl() {
	}

}
