package as.asac.newsletter.model.impl;

/**
 * The extended model implementation for the Bulletin service.
 *
 * <p>
 * Helper methods and all application logic should be put in this class. Whenever methods are added, rerun ServiceBuilder to copy their definitions into the {@link as.asac.newsletter.model.Bulletin} interface.
 * </p>
 *
 * @generated
 */
public class BulletinImpl extends BulletinBaseImpl {

	/**
	 * Never reference this class directly. Always use {@link as.asac.newsletter.model.Bulletin} to access the bulletin model.
	 */
	public BulletinImpl() {
	}

}
