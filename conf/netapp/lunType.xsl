<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- lun-map-list-info path=P: initiator=<os type>#<group> and a newline, for each group -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/initiator-groups/initiator-group-info">
<xsl:text>initiator=</xsl:text><xsl:value-of select="initiator-group-os-type"/>#<xsl:value-of select="initiator-group-name"/><xsl:text>&#10;</xsl:text>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
