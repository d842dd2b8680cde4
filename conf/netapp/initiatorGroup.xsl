<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- lun-map-list-info path=P: initiatorGroupInfo=<group>#<os type>^<initiator names joined by ,> -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/initiator-groups/initiator-group-info">
<xsl:text>initiatorGroupInfo=</xsl:text><xsl:value-of select="initiator-group-name"/>#<xsl:value-of select="initiator-group-os-type"/>^<xsl:for-each select="initiators/initiator-info"><xsl:if test="position() > 1">,</xsl:if><xsl:value-of select="initiator-name"/></xsl:for-each>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
