package com.dassault_systemes.i3dx.appsmodel.matrix;

/**
 * A business object of revision "-"; the model classes extend it.
 */
public class BusinessObject extends MatrixObject implements IBusinessObject {

	private final String type;
	private String name;

	public BusinessObject(String type, String name) {
		this.type = type;
		this.name = name;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getName() {
		return name;
	}

	/** Renames the object: Matrix.update applies it when the id is known. */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getRevision() {
		return "-";
	}

	/** Takes the id and the attributes that the source holds; returns this object. */
	@SuppressWarnings("unchecked")
	public <T extends BusinessObject> T load(IBusinessObject source) {
		if (source.getId() != null) {
			setId(source.getId());
		}
		source.getAttributes().forEach(this::setAttribute);
		return (T) this;
	}

	@Override
	public String toString() {
		return name;
	}
}
