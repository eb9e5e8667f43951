package flipboard.model;

/**
 * Base of the JSON models: plain public fields, bound by name (see flipboard.json).
 */
public abstract class BaseModel {
}
