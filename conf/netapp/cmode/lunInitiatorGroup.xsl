<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- lun-map-get-iter: initiatorGroup=<group>#<lun path> -->
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/lun-map-info"><xsl:text>initiatorGroup=</xsl:text><xsl:value-of select="initiator-group"/>#<xsl:value-of select="path"/></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
