package as.asac.newsletter.model.impl;

/**
 * The extended model implementation for the MailEntry service.
 *
 * <p>
 * Helper methods and all application logic should be put in this class. Whenever methods are added, rerun ServiceBuilder to copy their definitions into the {@link as.asac.newsletter.model.MailEntry} interface.
 * </p>
 *
 * @generated
 */
public class MailEntryImpl extends MailEntryBaseImpl {

	/**
	 * Never reference this class directly. Always use {@link as.asac.newsletter.model.MailEntry} to access the mail entry model.
	 */
	public MailEntryImpl() {
	}

}
