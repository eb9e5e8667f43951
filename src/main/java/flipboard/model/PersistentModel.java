package flipboard.model;

/**
 * Base of the models that are also stored on the device.
 */
public abstract class PersistentModel extends BaseModel {
}
