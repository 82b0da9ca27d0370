/*
 * Names the six template types TemplateFactry accepts as type strings.
 */
package com.mivanix.maiche.template;

enum Template_Type {
	Template1, Template2, Template3, Template4, Template5, Template6;
}
