package as.asac.newsletter.model.impl;

/**
 * The extended model implementation for the Addresse service.
 *
 * <p>
 * Helper methods and all application logic should be put in this class. Whenever methods are added, rerun ServiceBuilder to copy their definitions into the {@link as.asac.newsletter.model.Addresse} interface.
 * </p>
 *
 * @generated
 */
public class AddresseImpl extends AddresseBaseImpl {

	/**
	 * Never reference this class directly. Always use {@link as.asac.newsletter.model.Addresse} to access the addresse model.
	 */
	public AddresseImpl() {
	}

}
